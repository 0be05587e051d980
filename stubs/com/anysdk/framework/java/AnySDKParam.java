// Stand-in for AnySDK's function parameter, here an int.
package com.anysdk.framework.java;

public class AnySDKParam {
	final int value;

	public AnySDKParam(int value) {
		this.value = value;
	}
}
