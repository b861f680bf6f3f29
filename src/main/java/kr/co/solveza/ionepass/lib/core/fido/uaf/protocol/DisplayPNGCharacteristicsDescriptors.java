/*
 * Wraps an array of PNG display descriptors. Both toJSON and fromJSON use a bare JSON array rather
 * than an object holding the field, so the output of one can be read back by the other.
 */
package kr.co.solveza.ionepass.lib.core.fido.uaf.protocol;

import kr.co.solveza.ionepass.lib.core.fido.uaf.metadata.DisplayPNGCharacteristicsDescriptor;
import kr.co.solveza.ionepass.lib.core.fido.uaf.util.Util;

public class DisplayPNGCharacteristicsDescriptors {
    
    public DisplayPNGCharacteristicsDescriptor[] displayPNGCharacteristicsDescriptors;

    
    /**
     * Static factory: parses a JSON array straight into descriptors and wraps it; a JSON null
     * gives a wrapper holding null.
     */
    public static DisplayPNGCharacteristicsDescriptors fromJSON(String json) {
        DisplayPNGCharacteristicsDescriptor[] obj;
        DisplayPNGCharacteristicsDescriptors descs = new DisplayPNGCharacteristicsDescriptors();
        
        obj = Util.gson.fromJson(json, DisplayPNGCharacteristicsDescriptor[].class);
        descs.setDisplayPNGCharacteristicsDescriptors(obj);

        return descs;
        
    }

    public DisplayPNGCharacteristicsDescriptor[] getDisplayPNGCharacteristicsDescriptors() {
        return displayPNGCharacteristicsDescriptors;
    }
    
    public void setDisplayPNGCharacteristicsDescriptors(DisplayPNGCharacteristicsDescriptor[] descs) {
        this.displayPNGCharacteristicsDescriptors = descs;
    }

    public String toJSON() {
        String json = Util.gson.toJson(this.displayPNGCharacteristicsDescriptors);        
        return json;
    }
}
