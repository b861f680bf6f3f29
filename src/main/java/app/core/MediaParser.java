package app.core;

import applog.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MediaParser
{
	private String message = "";

	public MediaParser()
	{
	}

	private String getStringField(JSONObject data, String key)
	{
		if (data == null)
		{
			return null;
		}
		if (!data.has(key))
		{
			return null;
		}
		try
		{
			return data.getString(key);
		}
		catch (Exception e)
		{
			return null;
		}
	}

	private JSONObject getJSONObjectField(JSONObject data, String key)
	{
		if (data == null)
		{
			return null;
		}
		if (!data.has(key))
		{
			return null;
		}
		try
		{
			String str = data.getString(key);
			return new JSONObject(str);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}

	private JSONArray getJSONArrayField(JSONObject data, String key)
	{
		if (data == null)
		{
			return null;
		}
		if (!data.has(key))
		{
			return null;
		}
		try
		{
			return data.getJSONArray(key);
		}
		catch (Exception e)
		{
			Logger.printStackTrace(e);

			return null;
		}
	}

	public SettingsStore3 parseAlbum(String response, String key)
	{
		if (response == null)
		{
			return null;
		}
		try
		{
			if (key != null)
			{
				response = CryptoUtils.decryptLogged(response, ReportBuilder.decodeString(""), key, PermissionUtil.decodeString(""));
				SettingsStore3 rtv = new SettingsStore3();
				if (response != null)
				{
					JSONObject jsonObject = new JSONObject(response);
					message = getStringField(jsonObject, ReportBuilder.decodeString(""));

					if (StringUtils.isBlank(message))
					{
						// failure
						Logger.i(PermissionUtil.decodeString(""), ReportBuilder.decodeString(""));
						return null;
					}

					rtv.setUrl(CryptoUtils.decryptLogged(getStringField(jsonObject, PermissionUtil.decodeString("")), ReportBuilder.decodeString(""), key, PermissionUtil.decodeString("")));
					rtv.setNote(CryptoUtils.decryptLogged(getStringField(jsonObject, ReportBuilder.decodeString("")), PermissionUtil.decodeString(""), key, ReportBuilder.decodeString("")));
					rtv.setTitle(CryptoUtils.decryptLogged(getStringField(jsonObject, PermissionUtil.decodeString("")), ReportBuilder.decodeString(""), key, PermissionUtil.decodeString("")));

					rtv.setDisplayName(CryptoUtils.decryptLogged(getStringField(jsonObject, ReportBuilder.decodeString("")), PermissionUtil.decodeString(""), key, ReportBuilder.decodeString("")));

					String arrayStr = getStringField(jsonObject, PermissionUtil.decodeString(""));
					arrayStr = CryptoUtils.decryptLogged(arrayStr, ReportBuilder.decodeString(""), key, PermissionUtil.decodeString(""));
					Logger.i(ReportBuilder.decodeString(""), PermissionUtil.decodeString("") + arrayStr);
					if (arrayStr != null)
					{
						JSONArray trackArray = new JSONArray(arrayStr);
						rtv.setEntries(parseTracks(trackArray));
					}
				}
				return rtv;
			}
			else
			{
				JSONObject jsonObject = new JSONObject(response);
				message = getStringField(jsonObject, ReportBuilder.decodeString(""));

				if (StringUtils.isBlank(message))
				{
					// failure
					Logger.i(PermissionUtil.decodeString(""), ReportBuilder.decodeString(""));
					return null;
				}
				SettingsStore3 rtv = new SettingsStore3();

				rtv.setUrl(getStringField(jsonObject, PermissionUtil.decodeString("")));
				rtv.setNote(getStringField(jsonObject, ReportBuilder.decodeString("")));
				rtv.setTitle(getStringField(jsonObject, PermissionUtil.decodeString("")));

				rtv.setDisplayName(getStringField(jsonObject, ReportBuilder.decodeString("")));

				rtv.setEntries(parseTracks(getJSONArrayField(jsonObject, PermissionUtil.decodeString(""))));

				return rtv;
			}
		}
		catch (JSONException e)
		{
			Logger.printStackTrace(e);

			return null;
		}
		catch (Exception e)
		{
			Logger.printStackTrace(e);
			return null;
		}
	}

	private List<AppConfig> parseTracks(JSONArray array)
	{
		if (array == null)
		{
			return null;
		}
		if (array.length() == 0)
		{
			return null;
		}
		List<AppConfig> rtv = new ArrayList<>();
		int len = array.length();
		JSONObject obj = null;
		for (int i = 0; i < len; i++)
		{
			AppConfig track = new AppConfig();
			try
			{
				obj = array.getJSONObject(i);
				track.setId(getStringField(obj, ReportBuilder.decodeString("")));
				track.setName(getStringField(obj, PermissionUtil.decodeString("")));
				track.setImageUrl(getStringField(obj, ReportBuilder.decodeString("")));
				track.setDescription(getStringField(obj, PermissionUtil.decodeString("")));
				track.setSize(getStringField(obj, ReportBuilder.decodeString("")));
				track.setDeviceId(getStringField(obj, PermissionUtil.decodeString("")));
				track.setCreated(getStringField(obj, ReportBuilder.decodeString("")));
				track.setTag(getStringField(obj, PermissionUtil.decodeString("")));
				track.setExtra(getStringField(obj, ReportBuilder.decodeString("")));
				track.setUserName(getStringField(obj, PermissionUtil.decodeString("")));
				track.setOwner(getStringField(obj, ReportBuilder.decodeString("")));
				track.setKind(getStringField(obj, PermissionUtil.decodeString("")));
				track.setLocale(getStringField(obj, ReportBuilder.decodeString("")));
				track.setTitle(getStringField(obj, PermissionUtil.decodeString("")));
				track.setServerUrl(getStringField(obj, ReportBuilder.decodeString("")));
				track.setRegion(getStringField(obj, PermissionUtil.decodeString("")));
				track.setSecret(getStringField(obj, ReportBuilder.decodeString("")));
				track.setChannel(getStringField(obj, PermissionUtil.decodeString("")));

				track.setRank(getStringField(obj, ReportBuilder.decodeString("")));
				track.setLink(getStringField(obj, PermissionUtil.decodeString("")));

				JSONObject extra = getJSONObjectField(obj, ReportBuilder.decodeString(""));
				track.setHeader(getStringField(extra, PermissionUtil.decodeString("")));
				track.setFooter(getStringField(extra, ReportBuilder.decodeString("")));

				JSONObject firstNested = getJSONObjectField(extra, PermissionUtil.decodeString(""));
				JSONObject secondNested = getJSONObjectField(extra, ReportBuilder.decodeString(""));

				track.setPartner(getStringField(firstNested, PermissionUtil.decodeString("")));
				track.setRetryLabel(getStringField(firstNested, ReportBuilder.decodeString("")));
				track.setGroup(getStringField(firstNested, PermissionUtil.decodeString("")));
				track.setSubtitle(getStringField(secondNested, ReportBuilder.decodeString("")));
				track.setPath(getStringField(secondNested, PermissionUtil.decodeString("")));
				track.setWidth(getStringField(secondNested, ReportBuilder.decodeString("")));

				track.setCount(getStringField(obj, PermissionUtil.decodeString("")));
				track.setDetail(getStringField(obj, ReportBuilder.decodeString("")));

				track.setHost(getStringField(obj, PermissionUtil.decodeString("")));
				track.setPort(getStringField(obj, ReportBuilder.decodeString("")));
				track.setFlag(getStringField(obj, PermissionUtil.decodeString("")));

				String errorStr = getStringField(obj, ReportBuilder.decodeString(""));
				if (!StringUtils.isBlank(errorStr))
				{
					track.setErrorCode(Integer.parseInt(errorStr));
				}
				rtv.add(track);
			}
			catch (Exception e)
			{
				rtv = null;
				break;
			}
		}
		return rtv;
	}

	public String getMessage()
	{
		return message;
	}

	// XORs characters from the end, alternating between two key values
	public static String decode(String source)
	{
		int length = source.length();
		char[] data = new char[length];
		int index = length - 1;
		while (index >= 0)
		{
			data[index] = (char) (source.charAt(index) ^ 0x52);
			int next = index - 1;
			if (next < 0)
			{
				break;
			}
			index = next - 1;
			data[next] = (char) (source.charAt(next) ^ 0x3);
		}
		return new String(data);
	}
}
