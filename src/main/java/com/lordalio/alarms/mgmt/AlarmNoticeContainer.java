/*
 * Serializable subclass of BaseSysItem whose only behavior is passing a customer id on to the
 * parent constructor.
 */
package com.lordalio.alarms.mgmt;

import com.lordalio.sysitems.basic.BaseSysItem;

import java.io.Serializable;

public class AlarmNoticeContainer extends BaseSysItem implements Serializable{

   private static final long serialVersionUID     = 6022455182017364084L;

   public AlarmNoticeContainer(int customerId){
      super(customerId);
   }
   
   
}
