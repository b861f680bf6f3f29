/*
 * Static helpers for an authentication client. Two lookup tables turn server result codes into
 * short or user-facing Korean messages. One helper builds a rounded, optionally bordered drawable,
 * and others read resources, store a version number in private preferences, and encode a drawn
 * lock pattern as a digit string. The helpers share no state and need no call order.
 */
package app.auth.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

import java.util.List;

import kr.co.solveza.ionepass.verification.lib_patten.PatternLockView;

public class AuthUtils {
    /**
     * Compares the code against each listed value in turn. Any unlisted code, such as "1007",
     * yields an empty string, and a null code throws NullPointerException from equals.
     */
    public static String getErrorMessage(String resultCode) {
        if (resultCode.equals("1000")) {
            return "OK";
        } else if (resultCode.equals("1001")) {
            return "해당 디바이스로 유효한 등록 건이 없습니다.";
        } else if (resultCode.equals("1002")) {
            return "해당 디바이스의 요청한 앱으로 유효한 등록 건이 없습니다";
        } else if (resultCode.equals("1003")) {
            return "사용자&디바이스&앱으로 이미 등록되어 있습니다";
        } else if (resultCode.equals("1004")) {
            return "정책 : 멀티디바이스 금지";
        } else if (resultCode.equals("1005")) {
            return "정책 : 멀티 앱 금지";
        } else if (resultCode.equals("1006")) {
            return "해당 인증매체로 등록 건이 없음";
        } else if (resultCode.equals("1008")) {
            return "허용하지 않은 앱 에이전트";
        } else if (resultCode.equals("1009")) {
            return "유효하지 않은 인증 요청";
        } else if (resultCode.equals("1010")) {
            return "디바이스가 잠금 상태이거나 사고신고가 접수되었습니";
        } else if (resultCode.equals("1012")) {
            return "서버 챌린지가 유효하지 않습니다";
        } else if (resultCode.equals("1013")) {
            return "사용자의 인증이 완료되지 않음";
        } else if (resultCode.equals("1014")) {
            return "인증 확인 결과가 만료되었습니다";
        } else if (resultCode.equals("1015")) {
            return "해당사항 없음";
        } else if (resultCode.equals("1016")) {
            return "사고신고 상태";
        } else if (resultCode.equals("1101")) {
            return "잘못된 발급코드 요청입니다";
        } else if (resultCode.equals("1102")) {
            return "발급코드 검증 실패";
        } else if (resultCode.equals("1103")) {
            return "발급코드가 만료 되었거나 오류횟수가 초과되었습니다. 다시 요청해 주세요";
        } else if (resultCode.equals("1301")) {
            return "FCM 토큰이 없습니다";
        } else if (resultCode.equals("1302")) {
            return "인증 key가 없습니다";
        } else if (resultCode.equals("1400")) {
            return "요청 실패";
        } else if (resultCode.equals("1401")) {
            return "유효한 등록 건이 없는 사용자이거나, 존재하지 않는 사용자 입니다.";
        } else if (resultCode.equals("1403")) {
            return "사용자 잠금 및 사고신고 상태로 이용이 불가능합니다";
        } else if (resultCode.equals("1404")) {
            return "URL입력이 유효하지 않습니다";
        } else if (resultCode.equals("1408")) {
            return "인증 유효시간을 초과하였습니다";
        } else if (resultCode.equals("1480")) {
            return "알 수 없는 AAID";
        } else if (resultCode.equals("1481")) {
            return "알 수 없는 KeyId";
        } else if (resultCode.equals("1489")) {
            return "신뢰하지 않는 FACET_ID";
        } else if (resultCode.equals("1490")) {
            return "인증매체(FIDO/BIOTP)의 채널바인딩 검증이 실패";
        } else if (resultCode.equals("1491")) {
            return "유효하지 않은 인증/등록 요청";
        } else if (resultCode.equals("1492")) {
            return "허용하지 않은 인증장치 (등록)";
        } else if (resultCode.equals("1493")) {
            return "해지된 인증 장치 (인증) > 해지로 유도";
        } else if (resultCode.equals("1494")) {
            return "인증장치의 public key등이 유효하지 않습니다";
        } else if (resultCode.equals("1496")) {
            return "허용되지 않는 ROOT cert 검증 알고리즘입니다";
        } else if (resultCode.equals("1497")) {
            return "부가기능을 사용할 수 없습니다";
        } else if (resultCode.equals("1498")) {
            return "메시지 형식 혹은 파라미터가 잘못 되었습니다";
        } else if (resultCode.equals("1500")) {
            return "서버 DB 등의 오류";
        } else {
            return "";
        }
    }

    /**
     * Both colours use Color.parseColor syntax such as "#RRGGBB", and an unparseable string throws
     * IllegalArgumentException. A null stroke colour leaves the shape with a fill only.
     */
    public static GradientDrawable createRoundedBackground(String fillColor, String strokeColor) {
        int color = Color.parseColor(fillColor);

        // GradientDrawable 생성
        GradientDrawable background = new GradientDrawable();
        background.setColor(color);

        // 둥근 모서리 설정
        float radius = 15; // 모서리 반경을 설정
        // GradientDrawable wants eight values, an x and a y radius for each corner, clockwise from
        // top-left. Setting all of them to 15 gives four equal circular corners of 15 pixels.
        float[] radii = new float[8]; // 4 corners, each with 2 values (x, y)
        for (int i = 0; i < radii.length; i++) {
            radii[i] = radius;
        }
        background.setCornerRadii(radii);
        if (strokeColor != null) {
            int borderColor = Color.parseColor(strokeColor);
            // The width is in raw pixels and is not scaled for screen density.
            int borderWidth = 2; // 테두리 두께
            background.setStroke(borderWidth, borderColor);
        }
        return background;
    }

    /**
     * Covers the same codes as getErrorMessage except 1000, with longer wording meant for users.
     * Any other code, 1000 included, returns the caller's message unchanged, so that text is the
     * fallback. A null resultCode makes the String switch throw NullPointerException.
     */
    public static String getErrorDetail(String resultCode, String message) {
        switch (resultCode) {
            case "1001":
                return "해당 디바이스로 유효한 등록 건이 없습니다.";
            case "1002":
                return "해당 디바이스의 요청한 앱으로 유효한 등록 건이 없습니다.";
            case "1003":
                return "사용자&디바이스&앱으로 이미 등록되어 있습니다.";
            case "1004":
                return "기기는 한 개만 사용 가능합니다.";
            case "1005":
                return "앱는 한 개만 사용 가능합니다.";
            case "1006":
                return "해당 인증매체로 등록된 건이 없습니다.";
            case "1008":
                return "해당 앱으로는 사용이 불가 합니다.";
            case "1009":
                return "홈페이지에서 2차 인증요청을 먼저 해 주세요.";
            case "1010":
                return "디바이스가 잠금 상태이거나, 사고신고가 접수된 기기입니다.";
            case "1012":
                return "서버 챌린지가 유효하지 않거나, 찾을 수 없습니다.";
            case "1013":
                return "사용자의 인증이 완료되지 않았습니다.";
            case "1014":
                return "인증 확인 결과가 만료되었습니다.";
            case "1015":
                return "해당사항이 없습니다.";
            case "1016":
                return "사고신고가 접수 되었습니다.";
            case "1101":
                return "사이트 정책에 위배된 발급코드 요청이 들어왔습니다.";
            case "1102":
                return "발급코드 검증에 실패 하였습니다.";
            case "1103":
                return "(만료/오류횟수) 사유로 발급코드를 재발급 받아야 합니다.";
            case "1301":
                return "FCM토큰이 없습니다.";
            case "1302":
                return "인증키가 없습니다.";
            case "1400":
                return "요청이 유효하지 않습니다.";
            case "1401":
                return "사용자가 존재하지 않습니다.";
            case "1403":
                return "사용자 잠금 혹은 사고신고 상태 사유로 이용이 불가능 합니다";
            case "1404":
                return "URL이 유효하지 않습니다.";
            case "1408":
                return "인증 유효시간을 초과 하였습니다.";
            case "1480":
                return "AAID가 유효하지 않습니다.";
            case "1481":
                return "KEY ID가 유효하지 않습니다.";
            case "1489":
                return "신뢰하지 않는 FACET_ID 입니다.";
            case "1490":
                return "인증매체의 채널바인딩 검증에 실패 하였습니다.";
            case "1491":
                return "유효하지 않은 등록/인증 요청입니다.";
            case "1492":
                return "허용하지 않는 인증장치 입니다.";
            case "1493":
                return "해지된 인증장치 입니다.";
            case "1494":
                return "인증장치의 공개키 정보가 유효하지 않습니다.";
            case "1496":
                return "ROOT 인증서 검증에 허용되지 않는 알고리즘이 이용되었습니다.";
            case "1497":
                return "클라이언트의 부가기능을 사용할 수 없습니다.";
            case "1498":
                return "메시지 형식 혹은 파라미터 오류 입니다.";
            case "1500":
                return "서버 내부 오류 입니다.";
            default:
                return message; // Default error message
        }
    }

    /**
     * getDimension converts the dimension resource to pixels for the current display metrics and
     * keeps the fractional part.
     */
    public static float getDimensionPx(Context context, int resId) {
        return context.getResources().getDimension(resId);
    }
    // The message is built but never output.
    public static void logMessage(String tag, String message) {
        new StringBuilder().append("[IDEA][AUTHENTICATOR]").append(message);
    }
    /**
     * Null removes the stored version instead of writing a placeholder, so a later getInt returns
     * its own default. commit writes synchronously on the calling thread, and its boolean result
     * is ignored.
     */
    public static void saveUpdateIvVersion(Context context,Integer ivVersion) {
        if(ivVersion == null) {
            SharedPreferences.Editor editor = context.getSharedPreferences("ionepass_sdk_info", Context.MODE_PRIVATE).edit();
            editor.remove("UPDATE_IV_VERSION");
            editor.commit();
        } else {
            SharedPreferences.Editor editor = context.getSharedPreferences("ionepass_sdk_info", Context.MODE_PRIVATE).edit();
            editor.putInt("UPDATE_IV_VERSION",ivVersion.intValue());
            editor.commit();
        }
    }
    public static int getColorValue(Context context, int resId) {
        return context.getResources().getColor(resId);
    }
    /**
     * Numbers dots row-major. On a 3x3 grid, the dot at row 1, column 2 becomes 1*3+2 = 5, and the
     * path top-left, centre, bottom-right gives "048". The view is used only for its dot count. A
     * null or empty list returns an empty string.
     */
    public static String patternToString(PatternLockView pattern, List<PatternLockView.Dot> value) {
        if (value == null) {
            return "";
        }

        final int patternSize = value.size();

        final StringBuilder res = new StringBuilder();
        for (int i = 0; i < patternSize; i++) {
            final PatternLockView.Dot dot = value.get(i);
            // Each index is appended as its decimal digits with no separator, so an index of 12
            // adds two characters.
            res.append(dot.row * pattern.getDotCount() + dot.column);
        }
        return res.toString();
    }
}
