/*
 * Dialog button handler that only dismisses the dialog; the given auth view is not kept.
 */
package verification.ui;

import android.content.DialogInterface;

public class DismissListener implements DialogInterface.OnClickListener {
    public DismissListener(BaseAuthView authView) {
    }

    @Override
    public void onClick(DialogInterface dlg, int which) {
        dlg.dismiss();
    }
}
