// Stand-in for the Cocos2d-x Lua engine's Java side: no Lua runs here, so there is no traceback.
package org.cocos2dx.lib;

public class Cocos2dxLuaEngine {
	public static String nativeGetLuaTraceBack() {
		return "";
	}
}
