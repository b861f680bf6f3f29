/*
 * Builds a multiple-choice list with one row per ASMList group key, each row naming that group's
 * authenticators by title or AAID, and passes the checked keys to ASMList.startProcess. The static
 * asmlistAct is non-null while a selector exists. FidoClientActivity's dialog checks it before
 * finishing the client.
 */
package kr.co.solveza.ionepass.lib.fido.fidoclient;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

import kr.co.solveza.ionepass.lib.R;
import kr.co.solveza.ionepass.lib.core.fido.uaf.metadata.DisplayPNGCharacteristicsDescriptor;
import kr.co.solveza.ionepass.lib.core.fido.uaf.protocol.AuthenticatorInfo;
import kr.co.solveza.ionepass.lib.fido.fidoclient.asm.process.ASMList;

/**
 * Lets the user pick among the authenticator groups ASMList prepared: OK sends the operation to
 * the checked groups, cancel (or back) ends it with code 3. The ASM replies to the requests started
 * from here are handed to the client.
 */
public class ASMSelectorActivity extends Activity {

	/**
	 * Set in onCreate and cleared in onDestroy only if it still points to this instance, so a
	 * newer selector's reference survives the destruction of an older one.
	 */
	public static Activity asmlistAct;
	public static DisplayPNGCharacteristicsDescriptor[] tcDisplayPNGCharacteristics;	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		asmlistAct = this;
		setContentView(R.layout.activity_asm_selector);

		final ArrayList<String> keys = ASMList.getListDataHeader();
		ArrayList<String> rows = new ArrayList<String>();
		for (String key : keys) {
			StringBuilder row = new StringBuilder(key);
			for (AuthenticatorInfo info : ASMList.getListDataChild().get(key)) {
				// Key "A" with one authenticator titled "X" and one untitled authenticator with
				// AAID Y becomes the row "A : X : Y".
				row.append(" : ").append(info.getTitle() != null ? info.getTitle() : info.getAAID());
			}
			rows.add(row.toString());
		}
		final ListView list = (ListView) findViewById(android.R.id.list);
		list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, rows));

		findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ArrayList<String> checked = new ArrayList<String>();
				// Rows were built in the order of keys, so list position i maps back to
				// keys.get(i).
				for (int i = 0; i < keys.size(); i++) {
					if (list.isItemChecked(i)) {
						checked.add(keys.get(i));
					}
				}
				// When nothing is checked, null is passed instead of an empty array.
				ASMList.startProcess(checked.isEmpty() ? null : checked.toArray(new String[0]), ASMSelectorActivity.this);
			}
		});
		findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ASMList.cancleOperation((short) 3);
			}
		});
	}

	@Override
	public void onBackPressed() {
		// super is not called, so the default finish on back does not happen and only the cancel
		// operation runs.
		ASMList.cancleOperation((short) 3);
	}

	/**
	 * Forwards every result to the client activity through a cast of procAct, so procAct must hold
	 * a live FidoClientActivity while this screen is open.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		((FidoClientActivity) FidoClientActivity.procAct).onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (asmlistAct == this) {
			asmlistAct = null;
		}
	}

}
