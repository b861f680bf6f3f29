package kr.co.solveza.ionepass.lib.fido.fidoclient;

import android.app.Activity;
import android.os.Bundle;

import kr.co.solveza.ionepass.lib.core.fido.uaf.metadata.DisplayPNGCharacteristicsDescriptor;

public class ASMSelectorActivity extends Activity {

	public static Activity asmlistAct;
	public static DisplayPNGCharacteristicsDescriptor[] tcDisplayPNGCharacteristics;	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		asmlistAct = this;
	}

}
