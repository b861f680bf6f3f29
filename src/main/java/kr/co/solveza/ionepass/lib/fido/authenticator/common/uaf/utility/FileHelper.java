/*
 * Static file I/O helpers that report I/O failure through the return value instead of throwing:
 * copyFile, outputFile and writeFile return false, and inputFile and readFile return null. Each
 * method opens its own stream and closes it before returning. The byte methods move raw bytes,
 * while readFile and writeFile decode or encode text with a charset name the caller gives.
 */
package kr.co.solveza.ionepass.lib.fido.authenticator.common.uaf.utility;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

public class FileHelper {
	// 파일 복사 메소드
	// 원본파일과 복사본 파일(경로를 포함한)을 파라미터로 넘겨준다.
	public static boolean copyFile(String originPath, String copyPath) {
		InputStream inputStream = null;
		OutputStream outputStream = null;
		try {
			File originFile = new File(originPath);
			File copyFile = new File(copyPath);
			inputStream = new FileInputStream(originFile); // 읽기 위한 스트림 생성

			outputStream = new FileOutputStream(copyFile); // 쓰기 위한
			// 스트림 생성
			byte[] buffer = new byte[4096];
			int read;

			// The copy runs in 4096-byte chunks. A 10000-byte file takes reads of 4096, 4096 and
			// 1808 bytes, then -1 ends the loop.
			while ((read = inputStream.read(buffer)) > 0) { // read + write
				outputStream.write(buffer, 0, read);
			}

			// The finally block closes the streams again when an exception skips these lines.
			// Closing an already closed file stream has no effect.
			inputStream.close(); // 스트림 닫기
			outputStream.close();

		} catch (FileNotFoundException e) {
			System.out.println(e);
			return false;
		} catch (IOException e) {
			System.out.println(e);
			return false;
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
				}
			}
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e) {
				}
			}
		}
		return true;
	}

	public static byte[] inputFile(String filepath)
	{
		int dataRead = 0;
		byte[] buf = null;
		try
		{
			File oFile = new File( filepath );
			InputStream oIs = new FileInputStream( oFile );
			buf = new byte[(int) oFile.length()];
			
			try
			{
				dataRead = oIs.read( buf );
				// An empty file gives a zero-length buffer, and reading into a zero-length array
				// returns 0 rather than -1, so an empty file yields an empty array, not null.
				if ( dataRead == -1 )
				{
					return null;
				}
			} finally
			{
				try
				{
					oIs.close();
				} catch ( IOException exc )
				{
				}
			}
		} catch ( IOException exc )
		{
			// A missing or unreadable file throws FileNotFoundException, which is an IOException,
			// so it also returns null.
			return null;
		}
		
		return buf;
	}
	
	// 파일 경로에 byte[] 데이터만큼 파일을 만든다.
	// 데이터를 저장할 파일이 없으면 파일하나를 만들어서 데이터를 쓴다.
	
	public static boolean outputFile(byte[] data, String filepath) {
		
		try {
			File oFile = new File(filepath);
			// Without append mode, an existing file is truncated, so afterwards the file holds
			// exactly data.
			FileOutputStream oFos = new FileOutputStream(oFile);
			// 해당 파일이 없다면 파일을 만들고
			try
			{
				oFos.write(data); // 해당 파일에 data 의 내용을 쓴다.
			}
			finally
			{
				try
				{
					oFos.close();
				}
				catch (IOException exc)
				{
				}
			}
		} catch (IOException exc) {
			return false;
		}

		return true;
	}
	
	public static String readFile(String f, String charset)
	{
		StringBuffer msgBuffer = new StringBuffer();
		BufferedReader oIn = null;
		try
		{
			File oFile = new File(f);
			oIn = new BufferedReader(new InputStreamReader(new FileInputStream(oFile), charset));

			String aLine = null;
			// readLine strips line terminators and each line is rejoined with \n, so "a\r\nb"
			// comes back as "a\nb\n". An unsupported charset name throws an IOException and
			// returns null.
			while ((aLine = oIn.readLine()) != null)
				msgBuffer.append(aLine).append("\n");
		}
		catch (IOException e)
		{
			return null;
		}
		finally
		{
			if (oIn != null)
			{
				try
				{
					oIn.close();
				}
				catch (IOException e)
				{
				}
			}
		}

		return msgBuffer.toString();
	}
	
	public static boolean writeFile(String s, String f, String charset)
	{
		BufferedWriter oOut = null;
		try
		{
			File oFile = new File(f);
			// The text reaches the file only when the BufferedWriter is closed in finally, because
			// closing flushes it. An unsupported charset name makes the method return false.
			oOut = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(oFile), charset));
			oOut.write(s);
		}
		catch (IOException e)
		{
			return false;
		}
		finally
		{
			if (oOut != null)
			{
				try
				{
					oOut.close();
				}
				catch (IOException e)
				{
				}
			}
		}

		return true;
	}
}
