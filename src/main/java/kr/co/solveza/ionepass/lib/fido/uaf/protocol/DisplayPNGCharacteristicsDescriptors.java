/*
 * Wraps an array of PNG display descriptors so that it can be converted to and from JSON. The JSON
 * form is the bare array, not an object with a named field, so fromJSON and toJSON read and write
 * the same shape.
 */
package kr.co.solveza.ionepass.lib.fido.uaf.protocol;

import kr.co.solveza.ionepass.lib.fido.uaf.metadata.DisplayPNGCharacteristicsDescriptor;
import kr.co.solveza.ionepass.lib.fido.uaf.util.Util;

public class DisplayPNGCharacteristicsDescriptors {
	public DisplayPNGCharacteristicsDescriptor[] displayPNGCharacteristicsDescriptors;

	
	public DisplayPNGCharacteristicsDescriptor[] getDisplayPNGCharacteristicsDescriptors() {
		return displayPNGCharacteristicsDescriptors;
	}

	public void setDisplayPNGCharacteristicsDescriptors(DisplayPNGCharacteristicsDescriptor[] displayPNGCharacteristicsDescriptors) {
		this.displayPNGCharacteristicsDescriptors = displayPNGCharacteristicsDescriptors;
	}

	/**
	 * Parses a JSON array of descriptors and wraps it in a new instance.
	 */
	public static DisplayPNGCharacteristicsDescriptors fromJSON(String jsonString) {
		DisplayPNGCharacteristicsDescriptor[] metatmp = Util.gson.fromJson(jsonString, DisplayPNGCharacteristicsDescriptor[].class);
		DisplayPNGCharacteristicsDescriptors meta = new DisplayPNGCharacteristicsDescriptors();
		meta.setDisplayPNGCharacteristicsDescriptors(metatmp);
		return meta;
	}

	/**
	 * Writes only the array; a null array is serialized by Gson as null.
	 */
	public String toJSON() {
		return Util.gson.toJson(this.displayPNGCharacteristicsDescriptors);
	}
}
