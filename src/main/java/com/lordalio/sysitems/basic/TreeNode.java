/*
 * Tree members report their node kind as a Constants.TypeTreeNode value.
 */
package com.lordalio.sysitems.basic;

import com.lordalio.sysitems.utils.Constants;

public interface TreeNode {

	Constants.TypeTreeNode getTypeTreeNode();

}
