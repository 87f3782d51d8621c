/*
 * Fixed set of nine area constants, declared without fields or methods.
 */
package com.lordalio.user.management.enums;

public enum ControllerCodeEnum {

    USER_MANAGEMENT, PLANT_DATABASE, LOCATION, ASSET, MEASUREMENT_POINT, LOAD_DOWNLOAD_DATA, SURVEY, ALARM, PASSWORD;

}
