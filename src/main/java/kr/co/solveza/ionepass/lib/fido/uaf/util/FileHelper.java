/*
 * Whole-file copy, read and write helpers for raw bytes and for text in a named charset. Each one
 * opens its streams inside try, closes them in finally and ignores errors while closing. Failures
 * come back as false or null instead of an IOException, so callers must check the return value.
 * Any other runtime error, such as a null path, still propagates to the caller.
 */
package kr.co.solveza.ionepass.lib.fido.uaf.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class FileHelper {
    /**
     * 파일 복사
     *
     * @param srcName  복사할 파일의 원본 경로
     * @param destName 복사한 파일 생길 경로
     */
    public static boolean copyFile(String srcName, String destName) {
        FileInputStream fis = null;
        FileOutputStream fos = null;

        try {
            File srcFile = new File(srcName);
            File destFile = new File(destName);
            fis = new FileInputStream(srcFile);
            // FileOutputStream creates the destination or truncates an existing file, so a failed
            // copy can leave it partly written.
            fos = new FileOutputStream(destFile);

            int readcount = 0;
            byte[] buffer = new byte[1024 * 4];
            // Copies in 4 KB chunks until read reports end of stream; a 10,000-byte file takes
            // chunks of 4096, 4096 and 1808 bytes.
            while ((readcount = fis.read(buffer)) > 0) {
                fos.write(buffer, 0, readcount);
            }

            // The streams are closed here and again in finally; the second close catches the case
            // where the copy loop threw before reaching this point.
            fis.close();
            fos.close();
        } catch (FileNotFoundException e) {
            System.out.println(e);
            return false;
        } catch (IOException e) {
            System.out.println(e);
            return false;
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException e) {
            }
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
            }
        }

        return true;
    }

    /**
     * 파일 내용 읽기
     */
    public static byte[] inputFile(String filePath) {
        File file = null;
        FileInputStream fis = null;
        byte[] input = null;
        try {
            file = new File(filePath);
            fis = new FileInputStream(file);
            // The buffer is sized from file.length(), which is 0 for a missing file, and the bytes
            // are taken with a single read call.
            input = new byte[(int) file.length()];
            int cnt = fis.read(input);
            // A return of -1 means end of stream came before any byte was read.
            if (cnt == -1)
                return null;
        } catch (IOException ex) {
            return null;
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException ex) {
            }
        }
        return input;
    }

    /**
     * 실제파일의 내용 쓰기
     */
    public static boolean outputFile(byte[] data, String filePath) {
        File file = null;
        FileOutputStream fos = null;
        try {
            file = new File(filePath);
            // An existing file is truncated before writing. A null data array throws
            // NullPointerException, which the IOException catch does not handle.
            fos = new FileOutputStream(file);
            fos.write(data);
        } catch (IOException ex) {
            return false;
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException ex) {
            }
        }
        return true;
    }

    /**
     * 파일 내용 읽기
     *
     * @param fileName 파일 경로
     * @param charset  encoding
     * @return 성공 시, 파일 내용 / 실패 시, null
     */
    public static String readFile(String fileName, String charset) {
        BufferedReader reader = null;
        String rtnVal = null;

        try {
            File file = new File(fileName);
            FileInputStream fis = new FileInputStream(file);
            // An unknown charset name raises UnsupportedEncodingException, an IOException, so the
            // method returns null.
            InputStreamReader isr = new InputStreamReader(fis, charset);
            reader = new BufferedReader(isr);

            StringBuffer buffer = new StringBuffer();

            String line;
            while ((line = reader.readLine()) != null) {
                // readLine strips \r\n, \n or \r, and each line is re-terminated with \n. The
                // result therefore uses only \n and ends with one even when the file did not.
                buffer.append(line).append("\n");
            }

            rtnVal = buffer.toString();
        } catch (IOException e) {
            rtnVal = null;
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
            }
        }

        return rtnVal;
    }

    /**
     * 파일 쓰기
     *
     * @param fileName 파일 경로
     * @param charset  encoding
     * @return boolean result
     */
    public static boolean writeFile(String writeStr, String fileName, String charset) {
        BufferedWriter writer = null;
        boolean rtnVal = true;

        try {
            File file = new File(fileName);
            FileOutputStream fos = new FileOutputStream(file);
            // An unknown charset name lands in the catch, and the method returns false.
            OutputStreamWriter osw = new OutputStreamWriter(fos, charset);

            writer = new BufferedWriter(osw);
            osw.write(writeStr);

        } catch (IOException e) {
            rtnVal = false;
        } finally {
            try {
                if (writer != null) {
                    // Closing the BufferedWriter also flushes and closes osw and fos, which pushes
                    // the encoded text written through osw into the file.
                    writer.close();
                }
            } catch (IOException e) {
            }
        }

        return rtnVal;
    }
}
