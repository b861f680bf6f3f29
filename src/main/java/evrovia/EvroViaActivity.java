/*
 * Shows a six-digit PIN keypad whose ten digit images are shuffled over twelve key views, collects
 * the pressed digits and returns them to the caller in the result intent. onCreate reads the key
 * style from shared preferences and builds KeyImages, then calls setView, setIntentData and
 * setEvent in that order, because each step uses fields the one before it filled. Each digit press
 * appends that digit's bytes to selecter and lights the next input dot through setInput, and the
 * back, clear and reshuffle buttons edit that same state. setResult joins the bytes, optionally
 * passes them through IOnePassSecretLib according to ENCTYPE, and finishes the activity.
 */
package evrovia;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;

import app.ui.AuthDialog;
import kr.co.solveza.ionepass.lib.R;
import kr.co.solveza.ionepass.lib.fido.authenticator.config.IOnePassSecretLib;

/**
 * 가상 키패드
 */
public class EvroViaActivity extends Activity {
    /* 설정값 */
    /* 인크립션 타입 그룹 */
    public static String ENTYPE_NONE = "ENTYPE_NONE";
    /* AES 256  */
    public static String ENTYPE_AES256 = "ENTYPE_AES256";
    /* SHA 256  */
    public static String ENTYPE_SHA256 = "ENTYPE_SHA256";
    /* 인크립션 타입 */
    public static String SETTING_ENCTYPE = "SETTING_ENCTYPE";
    /* 결과 타입 */
    public static String SETTING_AUTO_RESULT = "SETTING_AUTH_RESULT";

    /* 타이틀 */
    public static String SETTING_TITLE = "SETTING_TITLE";
    /* 서브타이틀 */
    public static String SETTING_SUB_TITLE = "SETTING_SUB_TITLE";

    /* 결과값 */
    /* 결과 타입 */
    public static String RESULT_TYPE = "RESULT_TYPE";
    /* 코드 */
    public static String RESULT_CODE = "RESULT_CODE";
    /* 결과 데이터 */
    public static String RESULT_DATA = "RESULT_DATA";

    /* 성공 */
    public static String RESULT_SUCCESS = "0000";
    /* 실패 */
    public static String RESULT_FAIL = "9999";
    /* 취소 */
    public static String RESULT_CANCEL = "00001";

    /* 공통 */
    /* 타입 */
    public int TYPE = 2;

    /* 뷰 */
    public TextView title;
    public TextView subtitle;
    public ImageView close;
    public ImageView ik_delete;
    public ImageView ik_deleteall;
    public ImageView ik_reset;
    public ImageView ik_enter;
    /**
     * The twelve key views in layout order; setEvent gives each one either a digit or a blank.
     */
    public ArrayList<ImageView> keyList;
    /**
     * The six input dots, where index i shows whether the (i+1)-th digit has been entered.
     */
    public ArrayList<ImageView> inputList;
    /**
     * Digit image resources indexed by digit value, so imgList.get(7) is the image for 7; setView
     * copies them from typeImg.imageIds.
     */
    public ArrayList<Integer> imgList;

    /* 이미지 */
    public KeyImages typeImg;

    /* 시작 데이터 */
    /* 인크립션 타입 */
    public String ENCTYPE = ENTYPE_NONE;

    /* 결과 타입 */
    public boolean AUTO_RESULT = false;

    /* 선택 사이즈 */
    public int MAX_SIZE = 6;

    /* 데이터 */
    public ArrayList<byte[]> selecter;

    /* 다이얼로그 */
    public AuthDialog dialog;

    /**
     * keyImages
     */
    public class KeyImages {
        /**
         * Drawable resource ids for a filled and an empty input dot, chosen by TYPE.
         */
        public int onResId;
        public int offResId;

        /**
         * Loaded once from onResId and offResId, then reused by setInput for every dot.
         */
        public Drawable onDrawable;
        public Drawable offDrawable;
        /**
         * Ten digit image ids for the current TYPE, in digit order 0 to 9.
         */
        public ArrayList<Integer> imageIds = new ArrayList<>();

        /**
         * keyImages (생성자)
         */
        public KeyImages() {
            // TYPE must already hold its final value when this runs, which onCreate ensures; for a
            // value from 0 to 3 exactly one of the four blocks matches.
            if (TYPE == 0) {
                onResId = R.drawable.type1_select_on;
                offResId = R.drawable.type1_select_off;
                imageIds.add(R.drawable.type1_input_0);
                imageIds.add(R.drawable.type1_input_1);
                imageIds.add(R.drawable.type1_input_2);
                imageIds.add(R.drawable.type1_input_3);
                imageIds.add(R.drawable.type1_input_4);
                imageIds.add(R.drawable.type1_input_5);
                imageIds.add(R.drawable.type1_input_6);
                imageIds.add(R.drawable.type1_input_7);
                imageIds.add(R.drawable.type1_input_8);
                imageIds.add(R.drawable.type1_input_9);
            }
            if (TYPE == 1) {
                onResId = R.drawable.type2_select_on;
                offResId = R.drawable.type2_select_off;
                imageIds.add(R.drawable.type2_input_0);
                imageIds.add(R.drawable.type2_input_1);
                imageIds.add(R.drawable.type2_input_2);
                imageIds.add(R.drawable.type2_input_3);
                imageIds.add(R.drawable.type2_input_4);
                imageIds.add(R.drawable.type2_input_5);
                imageIds.add(R.drawable.type2_input_6);
                imageIds.add(R.drawable.type2_input_7);
                imageIds.add(R.drawable.type2_input_8);
                imageIds.add(R.drawable.type2_input_9);
            }
            if (TYPE == 2) {
                onResId = R.drawable.type3_select_on;
                offResId = R.drawable.type3_select_off;
                imageIds.add(R.drawable.type3_input_0);
                imageIds.add(R.drawable.type3_input_1);
                imageIds.add(R.drawable.type3_input_2);
                imageIds.add(R.drawable.type3_input_3);
                imageIds.add(R.drawable.type3_input_4);
                imageIds.add(R.drawable.type3_input_5);
                imageIds.add(R.drawable.type3_input_6);
                imageIds.add(R.drawable.type3_input_7);
                imageIds.add(R.drawable.type3_input_8);
                imageIds.add(R.drawable.type3_input_9);
            }
            if (TYPE == 3) {
                onResId = R.drawable.type4_select_on;
                offResId = R.drawable.type4_select_off;
                imageIds.add(R.drawable.type4_input_0);
                imageIds.add(R.drawable.type4_input_1);
                imageIds.add(R.drawable.type4_input_2);
                imageIds.add(R.drawable.type4_input_3);
                imageIds.add(R.drawable.type4_input_4);
                imageIds.add(R.drawable.type4_input_5);
                imageIds.add(R.drawable.type4_input_6);
                imageIds.add(R.drawable.type4_input_7);
                imageIds.add(R.drawable.type4_input_8);
                imageIds.add(R.drawable.type4_input_9);
            }
            // Uses the enclosing activity's getDrawable, so an instance can only be built once the
            // activity exists, as it is in onCreate.
            onDrawable = getDrawable(onResId);
            offDrawable = getDrawable(offResId);
        }
    }

    /**
     * 새로고침 버튼 액션
     */
    public View.OnClickListener resetAction = new View.OnClickListener() {

        /**
         * 클릭 버튼
         * @param v
         */
        public void onClick(View v) {
            // Reshuffles the keys only; digits already in selecter and the lit dots are kept.
            setEvent();
        }
    };

    /**
     * 닫기 버튼 액션
     */
    public View.OnClickListener closeAction = new View.OnClickListener() {
        /**
         * 클릭 버튼
         * @param v
         */
        public void onClick(View v) {
            // Finishes without calling setResult, so the caller gets the platform default
            // RESULT_CANCELED with no data.
            finish();
            overridePendingTransition(R.anim.none, R.anim.close);
        }
    };

    /**
     * 뒤로가기 버튼 액션
     */
    public View.OnClickListener backAction = new View.OnClickListener() {
        /**
         * 클릭 버튼
         * @param v
         */
        public void onClick(View v) {
            // Removes the last entered digit and turns its dot off; with three digits, index 2 is
            // removed and dot 2 is cleared. Does nothing when selecter is empty.
            int i = selecter.size();
            if (i > 0) {
                selecter.remove(i - 1);
                setInput(i - 1, false);
            }
        }
    };

    /**
     * 지우기 버튼 액션
     */
    public View.OnClickListener deleteAction = new View.OnClickListener() {
        /**
         * 클릭 버튼
         * @param v
         */
        public void onClick(View v) {
            // Starts an empty digit list and clears all six dots, leaving the key layout as it is.
            selecter = new ArrayList<>();
            for (int i = 0; i < inputList.size(); i++) {
                setInput(i, false);
            }
        }
    };

    /**
     * 확인 버튼 액션
     */
    public View.OnClickListener entAction = new View.OnClickListener() {
        /**
         * 클릭 버튼
         * @param v
         */
        public void onClick(View v) {
            // Goes through the same length check as an automatic submit, so pressing enter with
            // fewer than MAX_SIZE digits only shows an error dialog.
            setResult();
        }
    };

    /**
     * 가상키패드 버튼 세팅
     * @param index
     * @param value
     */
    private void setButton(int index, Integer value) {

        // A null value marks one of the two blank keys produced by setEvent, so the key shows no
        // image.
        if (value == null) {
            keyList.get(index).setImageDrawable(null);
            // 빈 버튼에 남은 이전 선택 이벤트 제거
            keyList.get(index).setOnClickListener(null);
        } else {

            // 이미지 선택
            keyList.get(index).setImageResource(imgList.get(value));
            // 데이터 저장
            keyList.get(index).setTag(String.valueOf(value).getBytes());
            // 기본 이벤트 제거
            keyList.get(index).setOnClickListener(null);
            // 선택 이벤트 설정
            keyList.get(index).setOnClickListener(new View.OnClickListener() {
                // Ignores presses once MAX_SIZE digits are stored, so selecter never grows past
                // six entries and setInput is never asked for a seventh dot.
                public void onClick(View v) {
                    if (selecter.size() >= MAX_SIZE) {
                        return;
                    }
                    // The tag holds the digit's decimal text as bytes; value 7 gives the single
                    // byte of the character '7', so the entered code is the text of the digits.
                    byte[] byteValue = (byte[]) v.getTag();
                    selecter.add(byteValue);
                    // The new digit's index is size minus one, so the second digit lights dot 1.
                    setInput(selecter.size() - 1, true);
                    // With AUTO_RESULT set, the sixth press submits at once, without the enter
                    // button.
                    if (AUTO_RESULT) {
                        if (selecter.size() >= MAX_SIZE) {
                            setResult();
                        }
                    }
                }
            });
        }
    }

    /**
     * 이벤트 세팅
     */
    private void setEvent() {

        // Builds one entry per key view: digits 0 to 9 for the first ten and null for the rest, so
        // twelve keys give ten digits and two blanks.
        ArrayList<Integer> ints = new ArrayList<>();
        for (int i = 0; i < keyList.size(); i++) {
            if (i > 9) {
                ints.add(null);
            } else {
                ints.add(i);
            }
        }
        // Shuffling places the digits and blanks at random key positions each time this runs, so a
        // digit's place differs between sessions and after each reset.
        Collections.shuffle(ints);
        // setButton gives each key a new tag and listener, replacing whatever the previous layout
        // attached.
        for (int i = 0; i < ints.size(); i++) {
            setButton(i, ints.get(i));
        }
    }

    /**
     * 인풋 세팅
     * @param position
     * @param onoff
     */
    private void setInput(int position, boolean onoff) {

        // No dot exists for a position at or beyond MAX_SIZE.
        if (position >= MAX_SIZE) {
            return;
        }
        // true shows the filled dot image, false the empty one.
        if (onoff) {
            inputList.get(position).setImageDrawable(typeImg.onDrawable);
        } else {
            inputList.get(position).setImageDrawable(typeImg.offDrawable);
        }
    }

    /**
     * 인텐트 데이터 설정
     */
    private void setIntentData() {

        // Reads the caller's options; if there is no launching intent, the field defaults and the
        // layout's own texts stay in place.
        Intent intent = getIntent();
        if (intent != null) {

            // 인크립션 타입
            ENCTYPE = intent.getStringExtra(SETTING_ENCTYPE);
            // A missing encryption setting means the digits are returned unchanged.
            if (ENCTYPE == null) {
                ENCTYPE = ENTYPE_NONE;
            }

            // 데이터 전달 타입
            AUTO_RESULT = intent.getBooleanExtra(SETTING_AUTO_RESULT, false);

            // 타이틀
            String temp = intent.getStringExtra(SETTING_TITLE);
            // Falls back to a default title, and below to a default six-digit prompt, when the
            // caller passes none.
            if (temp == null) {
                temp = "비밀번호";
            }
            title.setText(temp);

            // 서브 타이틀
            temp = intent.getStringExtra(SETTING_SUB_TITLE);
            if (temp == null) {
                temp = "비밀번호 6자리를 입력해주세요";
            }
            subtitle.setText(temp);
        }
    }

    /**
     * 결과 반환
     */
    private void setResult() {

        // 6자리가 되지 않았을때 이벤트
        if (selecter.size() < MAX_SIZE) {
            // The activity stays open after the error dialog so the user can finish entering
            // digits.
            ShowDialogError("비밀번호", "비밀번호 " + MAX_SIZE + "자리를 모두 입력해주세요.");
            return;
        }

        // 형변환
        ArrayList<Byte> bytes = new ArrayList<>();
        // Joins the per-key byte arrays in press order; the digits 1, 2, 3, 4, 5, 6 give a
        // six-byte array holding the text 123456.
        for (int i = 0; i < selecter.size(); i++) {
            for (int j = 0; j < selecter.get(i).length; j++) {
                bytes.add(selecter.get(i)[j]);
            }
        }
        // Copies the boxed list into a primitive array for the library calls and the intent extra.
        byte[] resultBytes = new byte[bytes.size()];
        for (int i = 0; i < bytes.size(); i++) {
            resultBytes[i] = bytes.get(i);
        }

        // 암호화
        boolean encoded = true;
        // Only the two named types change the bytes; any other ENCTYPE, including ENTYPE_NONE,
        // returns them as entered. If the library call throws, encoded becomes false and the
        // failure branch below is taken.
        if (ENCTYPE.equals(ENTYPE_AES256)) {
            try {
                resultBytes = IOnePassSecretLib.encrypt(resultBytes);
            } catch (Exception e) {
                encoded = false;
            }
        }
        if (ENCTYPE.equals(ENTYPE_SHA256)) {
            try {
                resultBytes = IOnePassSecretLib.sha256(resultBytes);
            } catch (Exception e) {
                encoded = false;
            }
        }

        // 결과 반환
        Intent rIntent = getIntent();
        // The result is written onto the launching intent, so the caller's SETTING_ extras travel
        // back alongside the result extras.
        rIntent.putExtra(RESULT_TYPE, "ikeyboard");
        if (encoded) {
            rIntent.putExtra(RESULT_CODE, RESULT_SUCCESS);
            rIntent.putExtra(RESULT_DATA, resultBytes);
        } else {
            // On failure the buffer is zeroed and no data extra is sent, leaving RESULT_CODE as
            // the only outcome the caller gets.
            java.util.Arrays.fill(resultBytes, (byte) 0);
            rIntent.removeExtra(RESULT_DATA);
            rIntent.putExtra(RESULT_CODE, RESULT_FAIL);
        }
        // RESULT_OK is sent for both success and failure, so callers must tell them apart by
        // RESULT_CODE.
        setResult(RESULT_OK, rIntent);

        // 종료
        finish();
        overridePendingTransition(R.anim.none, R.anim.close);
    }

    /**
     * 뷰 설정
     */
    private void setView() {
        // Binds views from whichever layout onCreate inflated, so every id looked up
        // unconditionally here has to exist in all four layouts.
        title = findViewById(R.id.title);
        subtitle = findViewById(R.id.subtitle);

        close = findViewById(R.id.close);
        ik_delete = findViewById(R.id.ik_delete);
        ik_deleteall = findViewById(R.id.ik_deleteall);
        ik_enter = findViewById(R.id.ik_enter);

        // Dots follow input_1 to input_6, the order in which digits are entered.
        inputList = new ArrayList<>();
        inputList.add((ImageView) findViewById(R.id.input_1));
        inputList.add((ImageView) findViewById(R.id.input_2));
        inputList.add((ImageView) findViewById(R.id.input_3));
        inputList.add((ImageView) findViewById(R.id.input_4));
        inputList.add((ImageView) findViewById(R.id.input_5));
        inputList.add((ImageView) findViewById(R.id.input_6));

        keyList = new ArrayList<>();
        keyList.add((ImageView) findViewById(R.id.ik_button1));
        keyList.add((ImageView) findViewById(R.id.ik_button2));
        keyList.add((ImageView) findViewById(R.id.ik_button3));
        keyList.add((ImageView) findViewById(R.id.ik_button4));
        keyList.add((ImageView) findViewById(R.id.ik_button5));
        keyList.add((ImageView) findViewById(R.id.ik_button6));
        keyList.add((ImageView) findViewById(R.id.ik_button7));
        keyList.add((ImageView) findViewById(R.id.ik_button8));
        keyList.add((ImageView) findViewById(R.id.ik_button9));
        keyList.add((ImageView) findViewById(R.id.ik_button10));
        keyList.add((ImageView) findViewById(R.id.ik_button11));
        keyList.add((ImageView) findViewById(R.id.ik_button12));

        // Needs typeImg, which onCreate builds before calling this method.
        imgList = new ArrayList<>();
        imgList.add(typeImg.imageIds.get(0));
        imgList.add(typeImg.imageIds.get(1));
        imgList.add(typeImg.imageIds.get(2));
        imgList.add(typeImg.imageIds.get(3));
        imgList.add(typeImg.imageIds.get(4));
        imgList.add(typeImg.imageIds.get(5));
        imgList.add(typeImg.imageIds.get(6));
        imgList.add(typeImg.imageIds.get(7));
        imgList.add(typeImg.imageIds.get(8));
        imgList.add(typeImg.imageIds.get(9));

        // A new empty digit list that the key listeners and the buttons below all read and change.
        selecter = new ArrayList<>();

        close.setOnClickListener(closeAction);
        ik_delete.setOnClickListener(backAction);
        ik_deleteall.setOnClickListener(deleteAction);
        ik_enter.setOnClickListener(entAction);

        // Only TYPE 2 and 3 bind a reshuffle button, so ik_reset stays null for the other styles.
        if (TYPE == 2 || TYPE == 3) {
            ik_reset = (ImageView) findViewById(R.id.ik_reset);
            ik_reset.setOnClickListener(resetAction);
        }
    }

    /**
     * 다이얼로그 제작
     * @param title
     * @param msg
     * @param ok
     */
    public void ShowDialog(String title, String msg, DialogInterface.OnClickListener ok) {
        // Dismisses a dialog that is still showing before building the new one, so at most one
        // dialog from this method is visible.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
        dialog = new AuthDialog(EvroViaActivity.this);
        dialog.titleView.setText(title);
        dialog.messageView.setText(msg);
        dialog.setOkListener(ok);
        dialog.show();
    }

    /**
     * 에러 다이얼로그
     * @param title
     * @param msg
     */
    public void ShowDialogError(String title, String msg) {
        // Passes an OK listener whose body does nothing.
        ShowDialog(title, msg, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
    }

    /**
     * 온크리에이트
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The key style comes from a private preference file; a missing IONEKEY_TYPE value, read
        // as -1, falls back to style 2.
        SharedPreferences sp = getSharedPreferences("ionepass_sdk_info", Context.MODE_PRIVATE);

        TYPE = sp.getInt("IONEKEY_TYPE", -1);

        if (TYPE == -1) {
            TYPE = 2;
        }

        // KeyImages reads TYPE, so it is built only after TYPE is final.
        typeImg = new KeyImages();

        // Values 0 to 3 pick the matching layout, and any other value uses the type3 layout.
        if (TYPE == 0)
            setContentView(R.layout.activity_sixnumkey_type1);
        else if (TYPE == 1)
            setContentView(R.layout.activity_sixnumkey_type2);
        else if (TYPE == 2)
            setContentView(R.layout.activity_sixnumkey_type3);
        else if (TYPE == 3)
            setContentView(R.layout.activity_sixnumkey_type4);
        else
            setContentView(R.layout.activity_sixnumkey_type3);



        // setView fills the views and lists, setIntentData writes into title and subtitle, and
        // setEvent needs keyList and imgList, so this order must be kept.
        setView();
        setIntentData();
        setEvent();
    }
}
