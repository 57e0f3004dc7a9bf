/*
 * Two shared constants: a numeric asset code and a bundled jar's file name.
 */
package com.fenberix.im.sdk.lib.utils;

public class AssetConfig {
	public static final int assetCode = 106;
	//语音sdk的assetjar
	public static final String assetJarName = "yayavoice_for_assets_2016071401.jar";
}
