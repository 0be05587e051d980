// Stand-in for AnySDK's tool bar places.
package com.anysdk.framework.java;

public enum ToolBarPlaceEnum {
	kToolBarTopLeft(1);

	private final int place;

	ToolBarPlaceEnum(int place) {
		this.place = place;
	}

	public int getPlace() {
		return place;
	}
}
