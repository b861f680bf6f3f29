/*
 * Receives an ASM request as a JSON "message" extra, reads its request type and starts the
 * matching handler (GetInfo, Register, Authenticate, Deregister, GetRegistrations or OpenSettings)
 * by sending it message 1. The handlers call back into the public methods here to show dialogs,
 * launch the local verification screen or finish with a response. Dialog answers and verification
 * results travel back to the current handler as Messages. The response paths put an ASMResponse
 * JSON in the "message" result extra with RESULT_OK and close without animation, while the
 * auth-change path returns its own extras instead.
 */
package kr.co.solveza.ionepass.lib.fido.authenticator.asm;

import app.asm.authenticate.AuthStateHandler;
import app.asm.authenticate.DeregisterHandler;
import app.asm.authenticate.GetInfoHandler;
import app.asm.authenticate.GetRegistrationsHandler;
import app.asm.authenticate.OpenSettingsHandler;
import app.asm.authenticate.RegisterHandler;
import app.auth.verify2.VerificationHelper;
import app.auth.util.AuthUtils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.TextView;

import kr.co.solveza.ionepass.lib.fido.authenticator.common.asm.command.ASMRequest;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.asm.command.ASMResponse;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.asm.db.ASMDBHelper;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.command.UserNameKeyHandle;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.db.AuthDBHelper;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.customer.db.CustomerDBHelper;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.uaf.utility.FIDODebug;

public class ASMProcessorActivity extends Activity {

    //region
    public static final String TAG = "ASMProcessorActivity";
    public static final int ACCESS_REJECTION_STATE = 163;

    public static final int ACCESS_ACCEPTED_STATE = 164;
    /**
     * Because this is static, every instance shares it and it lasts across requests in the
     * process. The finishing paths here set it back to ACCESS_ACCEPTED_STATE.
     */
    public static int ACCESS_AUTH_STATE = ACCESS_ACCEPTED_STATE;
    public ASMDBHelper m_asmDbHelper;
    /**
     * Handler for the current request, set by dispatchRequest. The dialogs and onActivityResult
     * cast it to the type they expect, so a mismatch throws ClassCastException.
     */
    public Handler m_handler;
    public ImageView m_image_tc;
    public String m_requestType;
    public TextView m_txt_tc;
    /**
     * Index of the entry chosen in the user name dialog, sent along with a confirmation.
     */
    public int m_selected_UserName;
    public AuthDBHelper m_authDbHelper;
    public CustomerDBHelper m_customerDbHelper;
    /**
     * Keys of the nested request bundle handed to the verification screen.
     */
    public static final String BUN_UVTOKEN = "uvToken";
    public static final String BUN_CMD_TLV = "cmdTLV";
    public String m_CustomerCd;
    public String m_UserId;
    public int m_UserSelectVerification;
    //endregion

    //region public Methods
    public void openConfirmDialog(String message) {
        // Shows a non-cancellable dialog with only a Yes button. Yes sends message 5 carrying
        // userconfirm and the current m_selected_UserName, and m_handler must be an
        // OpenSettingsHandler when this runs.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(message);
        builder.setCancelable(false);

        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Message msg = m_handler.obtainMessage();
                msg.what = 5;

                Bundle bundle = new Bundle();
                bundle.putBoolean("userconfirm", true);
                bundle.putInt("usernameindex", m_selected_UserName);
                msg.setData(bundle);
                OpenSettingsHandler handler = (OpenSettingsHandler) m_handler;
                handler.sendMessage(msg);
            }
        });
        builder.create().show();
    }


    public void openSelectUserNameDialog(UserNameKeyHandle[] userNameList) {
        if(FIDODebug.Debug) new StringBuilder().append("openSelectUserNameDialog() : ").append(userNameList.length);
        // Names are copied in list order, so a dialog index is also an index into userNameList.
        final String[] usernames = new String[userNameList.length];
        for (int i = 0; i < userNameList.length; i++)
            usernames[i] = new String(userNameList[i].getUserName());

        // Reset to 0 to match the item pre-checked below, so pressing Yes without touching the
        // list picks the first name.
        m_selected_UserName = 0;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select User Name");
        builder.setCancelable(false);
        builder.setSingleChoiceItems(usernames, 0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                m_selected_UserName = which;
            }
        });

        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Both buttons send message 11 to an AuthStateHandler. Yes carries userconfirm and
                // the chosen index, and No carries only usercancel.
                Message msg = m_handler.obtainMessage();
                msg.what = 11;

                Bundle bundle = new Bundle();
                bundle.putBoolean("userconfirm", true);
                bundle.putInt("usernameindex", m_selected_UserName);
                msg.setData(bundle);

                AuthStateHandler handler = (AuthStateHandler) m_handler;
                handler.sendMessage(msg);
            }
        });

        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Message msg = m_handler.obtainMessage();
                msg.what = 11;

                Bundle bundle = new Bundle();
                bundle.putBoolean("usercancel", true);
                msg.setData(bundle);

                AuthStateHandler handler = (AuthStateHandler) m_handler;
                handler.sendMessage(msg);
            }
        });
        builder.create().show();
    }

    public void openTransactionContentConfirmDialog(String content) {
        // The text and image forms both keep their view in a field and share one confirm dialog.
        m_txt_tc = new TextView(this);
        m_txt_tc.setText(content);
        openTransactionConfirmDialog(m_txt_tc);
    }

    public void openTransactionImageConfirmDialog(byte[] imageContent) {
        m_image_tc = new ImageView(this);
        // The image bytes are decoded at full size through toBitmapDrawable.
        m_image_tc.setImageDrawable(toBitmapDrawable(getResources(), imageContent));
        openTransactionConfirmDialog(m_image_tc);
    }

    // Shows the transaction to confirm; either answer goes to the AuthStateHandler as what 6.
    private void openTransactionConfirmDialog(android.view.View content) {
        DialogInterface.OnClickListener answer = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Message msg = m_handler.obtainMessage();
                msg.what = 6;
                Bundle bundle = new Bundle();
                // One listener serves both buttons, and userconfirm is true only for the positive
                // button. Unlike the other dialogs, this one sends through m_handler without a
                // cast, so any handler type receives message 6.
                bundle.putBoolean("userconfirm", which == DialogInterface.BUTTON_POSITIVE);
                msg.setData(bundle);
                m_handler.sendMessage(msg);
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Confirm Transaction");
        builder.setCancelable(false);
        builder.setView(content);
        builder.setPositiveButton("Yes", answer);
        builder.setNegativeButton("No", answer);
        builder.create().show();
    }

    public void returnNormalResponse() {
        // The shared access state is reset before a status-0 response is built, and the JSON goes
        // back in the "message" extra.
        ACCESS_AUTH_STATE = ACCESS_ACCEPTED_STATE;

        ASMResponse response = new ASMResponse();
        response.setStatusCode((short) 0);
        String message = response.toJSON();

        Intent resultIntent = new Intent();
        resultIntent.putExtra("message", message);
        // RESULT_OK is used for success and for errors alike, so the caller tells them apart by
        // the status code inside the JSON.
        setResult(RESULT_OK, resultIntent);
        finish();
        overridePendingTransition(0, 0);
    }

    public void startLocalVerificationActivity(int opType, byte[] cmdTLV, byte[] uvToken) {
        // VerificationHelper supplies the verification screen class. The customer, the user and
        // the chosen verification type travel as extras, while the command TLV and the UV token go
        // in a nested bundle.
        Intent intent = new Intent(this, VerificationHelper.getVerificationActivity(ASMProcessorActivity.this));
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("customerCd", m_CustomerCd);
        intent.putExtra("userId", m_UserId);
        intent.putExtra("userSelectVerification", m_UserSelectVerification);

        Bundle reqBundle = new Bundle();
        reqBundle.putByteArray(BUN_UVTOKEN, uvToken);
        reqBundle.putByteArray(BUN_CMD_TLV, cmdTLV);
        intent.putExtra("opType", opType);
        intent.putExtra("reqBundle", reqBundle);

        try {
            // opType doubles as the request code, so onActivityResult routes by it: 0 goes to
            // RegisterHandler and 1 to AuthStateHandler. If the launch throws, the exception is
            // only printed.
            startActivityForResult(intent, opType);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    //endregion

    //region private Methods
    private void dispatchRequest() {
        Intent intent = getIntent();

        String aMessage = intent.getStringExtra("message");
        m_CustomerCd = intent.getStringExtra("customerCd");
        // Customer or user extras that are missing stay null, and a missing verification choice
        // defaults to 0.
        m_UserSelectVerification = intent.getIntExtra("userSelectVerification", 0);
        m_UserId = intent.getStringExtra("userId");

        String type = getRequestType(aMessage);

        AuthUtils.logMessage(TAG, "dispatchRequest ##########################");

        // A message that is absent or cannot be parsed, or that yields no type, ends the request
        // with error status 1.
        if (type == null) {
            returnErrorResponse();
            return;
        }

        if (FIDODebug.Debug) {
            new StringBuilder().append("dispatchRequest() : ").append(type);
        }

        // Types match without regard to case. Each branch builds its handler with the helpers and
        // extras it needs, stores it in m_handler and starts it with message 1. An unknown type
        // gets error status 1.
        if (type.equalsIgnoreCase("GetInfo")) {
            if (FIDODebug.Debug) new StringBuilder().append("ASM GetInfo 요청 메시지: ").append(aMessage);
            m_handler = new GetInfoHandler(this, aMessage, m_asmDbHelper);
            m_handler.sendEmptyMessage(1);
        } else if (type.equalsIgnoreCase("Register")) {
            if (FIDODebug.Debug) new StringBuilder().append("ASM Register 요청 메시지: ").append(aMessage);
            m_handler = new RegisterHandler(this, aMessage, m_asmDbHelper, m_authDbHelper, m_customerDbHelper, m_CustomerCd, m_UserSelectVerification, m_UserId);
            m_handler.sendEmptyMessage(1);
        } else if (type.equalsIgnoreCase("Authenticate")) {
            if (FIDODebug.Debug) new StringBuilder().append("ASM Authenticate 요청 메시지: ").append(aMessage);
            m_handler = new AuthStateHandler(this, aMessage, m_asmDbHelper, m_authDbHelper, m_CustomerCd, m_UserSelectVerification, m_UserId);
            m_handler.sendEmptyMessage(1);
        } else if (type.equalsIgnoreCase("Deregister")) {
            if (FIDODebug.Debug) {
                new StringBuilder().append("ASM Deregister 요청 메시지: ").append(aMessage);
            }
            m_handler = new DeregisterHandler(this, aMessage, m_asmDbHelper, m_authDbHelper, m_customerDbHelper, m_CustomerCd, m_UserId);
            m_handler.sendEmptyMessage(1);
        } else if (type.equalsIgnoreCase("GetRegistrations")) {
            if (FIDODebug.Debug) {
                new StringBuilder().append("ASM GetRegistrations 요청 메시지: ").append(aMessage);
            }
            m_handler = new GetRegistrationsHandler(this, aMessage, m_asmDbHelper, m_CustomerCd, m_UserSelectVerification, m_UserId);
            m_handler.sendEmptyMessage(1);
        } else if (type.equalsIgnoreCase("OpenSettings")) {
            if (FIDODebug.Debug) {
                new StringBuilder().append("ASM OpenSettings 요청 메시지: ").append(aMessage);
            }
            m_handler = new OpenSettingsHandler(this, aMessage, m_asmDbHelper);
            m_handler.sendEmptyMessage(1);
        } else
            returnErrorResponse();
    }

    private String getRequestType(String aMessage) {
        // Returns null instead of throwing when parsing fails or produces no request, and
        // dispatchRequest treats that as an error.
        try {
            ASMRequest request = ASMRequest.fromJSON(aMessage);
            if (request == null) {
                return null;
            } else
                return request.getRequestType();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private void returnErrorResponse() {
        // Without an explicit code, the error status is 1.
        returnErrorResponse((short) 1);
    }

    private void returnErrorResponse(short errorCode) {
        AuthUtils.logMessage(TAG, "#################  returnErrorResponse");

        ACCESS_AUTH_STATE = ACCESS_ACCEPTED_STATE;

        ASMResponse response = new ASMResponse();
        response.setStatusCode(errorCode);
        String message = response.toJSON();

        Intent resultIntent = new Intent();
        resultIntent.putExtra("message", message);
        setResult(RESULT_OK, resultIntent);
        finish();
        overridePendingTransition(0, 0);
    }

    public static BitmapDrawable toBitmapDrawable(Resources res, byte[] data) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // An inSampleSize of 1 decodes at full resolution. Bytes that cannot be decoded give a
        // null bitmap, and null data throws on data.length.
        opts.inSampleSize = 1;
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, opts);

        return new BitmapDrawable(res, bitmap);
    }

    private void initASM() {
        m_asmDbHelper = ASMDBHelper.getInstance(this);
        m_authDbHelper = AuthDBHelper.getInstance(this);
        m_customerDbHelper = CustomerDBHelper.getInstance(this);
    }
    //endregion

    //region override Methods
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AuthUtils.logMessage(TAG, "############################################# ASMProcessorActivity.onActivityResult ");

        // A screen that ended without bundle_uvresult counts as a user cancel.
        Bundle uv_result = data == null ? null : data.getBundleExtra("bundle_uvresult");
        if (uv_result == null) {
            uv_result = new Bundle();
            uv_result.putBoolean("usercancel", true);
        }
        AuthUtils.logMessage(TAG, "requestCode " + requestCode + ", resultCode " + resultCode);

        // A request to switch the authentication type takes priority over routing the result to
        // the handler.
        boolean bchangeAuthYn = uv_result.getBoolean("changeAuthYn", false);

        if (bchangeAuthYn) {
            // The request ends here with the auth-change result: its transactions are closed
            // unfinished and nothing goes on to the handler.
            int changeAuth = uv_result.getInt("changeAuth", 0);
            Intent intent = new Intent();
            intent.putExtra("changeAuthYn", true);
            intent.putExtra("changeAuth", changeAuth);
            setResult(Activity.RESULT_OK, intent);
            m_authDbHelper.endTransaction();
            m_asmDbHelper.endTransaction();
            // The customer helper's transaction is ended only for request code 0, whose
            // RegisterHandler was given that helper.
            if (requestCode == 0) m_customerDbHelper.endTransaction();
            ACCESS_AUTH_STATE = ACCESS_ACCEPTED_STATE;
            finish();
            overridePendingTransition(0, 0);
            return;
        }

        // Result bundles reach the handler as message 4, and m_handler must be of the matching
        // type or the cast throws. Any other request code sends nothing, and the activity stays
        // open.
        if (requestCode == 0)// 등록
        {
            RegisterHandler handler = (RegisterHandler) m_handler;
            Message msg = handler.obtainMessage();
            msg.what = 4;
            msg.setData(uv_result);
            handler.sendMessage(msg);
        } else if (requestCode == 1)// 인증
        {
            AuthStateHandler handler = (AuthStateHandler) m_handler;
            Message msg = handler.obtainMessage();
            msg.what = 4;
            msg.setData(uv_result);
            handler.sendMessage(msg);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        new StringBuilder().append("Activity Access State : ").append(ACCESS_AUTH_STATE);

        // The database helpers are opened before dispatch because each handler receives them in
        // its constructor.
        initASM();
        dispatchRequest();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Only a rejected state is reset here. Any other value stays for the next instance,
        // because the field is static.
        if (ACCESS_AUTH_STATE == ACCESS_REJECTION_STATE) {
            ACCESS_AUTH_STATE = ACCESS_ACCEPTED_STATE;
        }
    }

    @Override
    public void onPause() {
        // Clears the transition animation when the screen goes to the background.
        overridePendingTransition(0, 0);

        super.onPause();
    }
    //endregion
}
