/*
 * Names two chart categories as constants, with no fields or methods.
 */
package com.veltevia.enums;

public enum ChartType {
	DEFAULT_READING_CHARTS,
	WATER_BALANCE_CHARTS
}
