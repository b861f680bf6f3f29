/*
 * Declares an activity that inherits everything from EvroViaActivity, adding four integer type
 * constants 0 through 3 and a pass-through onCreate.
 */
package kr.co.solveza.ionepass.lib.core.ikey;

import evrovia.EvroViaActivity;

import android.os.Bundle;

public class IOneKey extends EvroViaActivity {
	
	public static final int IONEKEY_TYPE1 = 0;
	public static final int IONEKEY_TYPE2 = 1;
	public static final int IONEKEY_TYPE3 = 2;
	public static final int IONEKEY_TYPE4 = 3;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
