package app.core;

import applog.Logger;

import com.pririra.launcher.LauncherLinker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MediaInfo
{
	private static final String KEY_NAME = RootCheckManager.decodeString("");
	private static final String KEY_ID = LauncherLinker.m("");
	private static final String KEY_TYPE = RootCheckManager.decodeString("");
	private static final String KEY_PATH = LauncherLinker.m("");

	private static final int INVALID_ID = 0;
	private final int pageSize = 50;

	private String sourceType = null;

	private JSONObject root = null;
	private JSONObject extra = null;
	private JSONObject payload = null;
	private JSONObject detail = null;

	public MediaInfo(String data, String type)
	{
		if (data == null)
		{
			return;
		}

		Logger.d(RootCheckManager.decodeString(""), LauncherLinker.m("") + data);

		sourceType = type;

		try
		{
			root = new JSONObject(data);
			if (!StringUtils.isBlank(sourceType) && sourceType.startsWith(RootCheckManager.decodeString("")))
			{
				String extraStr = getRootString(LauncherLinker.m(""));
				extraStr = CryptoUtils.decryptLogged(extraStr, RootCheckManager.decodeString(""), LauncherLinker.m(""), RootCheckManager.decodeString(""));

				extra = new JSONObject(extraStr);
			}

			loadPayload();
			loadDetail();
		}
		catch (JSONException e)
		{
			Logger.printStackTrace(e);
		}
		catch (Exception e)
		{
			Logger.printStackTrace(e);
		}
	}

	public String getPayloadTitle()
	{
		return getStringOf(payload, RootCheckManager.decodeString(""));
	}

	public String getSubtitle()
	{
		return getRootString(RootCheckManager.decodeString(""));
	}

	public String getCoverUrl()
	{
		return getRootString(RootCheckManager.decodeString(""));
	}

	public String getHdUrl()
	{
		if (!StringUtils.isBlank(sourceType) && sourceType.startsWith(RootCheckManager.decodeString("")))
		{
			return getStringOf(extra, LauncherLinker.m(""));
		}
		return getRootString(RootCheckManager.decodeString(""));
	}

	public String getLowUrl()
	{
		if (!StringUtils.isBlank(sourceType) && sourceType.startsWith(LauncherLinker.m("")))
		{
			return getStringOf(extra, RootCheckManager.decodeString(""));
		}
		return getRootString(LauncherLinker.m(""));
	}

	public String getArtist()
	{
		return getRootString(LauncherLinker.m(""));
	}

	public String getDetailLabel()
	{
		String rtv = getStringOf(detail, RootCheckManager.decodeString(""));
		if (rtv == null)
		{
			return LauncherLinker.m("");
		}
		return rtv;
	}

	public String getDownloadUrl()
	{
		if (!StringUtils.isBlank(sourceType) && sourceType.startsWith(RootCheckManager.decodeString("")))
		{
			return getStringOf(extra, LauncherLinker.m(""));
		}
		return getRootString(RootCheckManager.decodeString(""));
	}

	public String getAudioUrl()
	{
		if (!StringUtils.isBlank(sourceType) && sourceType.startsWith(RootCheckManager.decodeString("")))
		{
			return getStringOf(extra, LauncherLinker.m(""));
		}
		return getRootString(RootCheckManager.decodeString(""));
	}

	public String getPreviewUrl()
	{
		if (!StringUtils.isBlank(sourceType) && sourceType.startsWith(LauncherLinker.m("")))
		{
			return getStringOf(extra, RootCheckManager.decodeString(""));
		}
		return getRootString(LauncherLinker.m(""));
	}

	public String getImageUrl()
	{
		if (!StringUtils.isBlank(sourceType) && sourceType.startsWith(LauncherLinker.m("")))
		{
			return getStringOf(extra, RootCheckManager.decodeString(""));
		}
		return getRootString(LauncherLinker.m(""));
	}

	public int getPageSize()
	{
		String str;
		if (!StringUtils.isBlank(sourceType) && sourceType.startsWith(LauncherLinker.m("")))
		{
			str = getStringOf(extra, RootCheckManager.decodeString(""));
		}
		else
		{
			str = getRootString(LauncherLinker.m(""));
		}
		if (StringUtils.isBlank(str))
		{
			return pageSize;
		}
		return Integer.parseInt(str);
	}

	public String getDuration()
	{
		if (!StringUtils.isBlank(sourceType) && sourceType.startsWith(LauncherLinker.m("")))
		{
			return getStringOf(extra, RootCheckManager.decodeString(""));
		}
		return getRootString(LauncherLinker.m(""));
	}

	public String getDetailText()
	{
		String rtv = getStringOf(detail, LauncherLinker.m(""));
		if (rtv == null)
		{
			return RootCheckManager.decodeString("");
		}
		return rtv;
	}

	public String getThumbUrl()
	{
		if (!StringUtils.isBlank(sourceType) && sourceType.startsWith(RootCheckManager.decodeString("")))
		{
			return getStringOf(extra, LauncherLinker.m(""));
		}
		return getRootString(RootCheckManager.decodeString(""));
	}

	public String getPayloadLabel()
	{
		String rtv = getStringOf(payload, RootCheckManager.decodeString(""));
		if (rtv == null)
		{
			return LauncherLinker.m("");
		}
		return rtv;
	}

	public String getName()
	{
		return getRootString(RootCheckManager.decodeString(""));
	}

	@Override
	public String toString()
	{
		String rtv = new StringBuilder().append(LauncherLinker.m(""))
				.append(getName())
				.append(RootCheckManager.decodeString(""))
				.append(LauncherLinker.m(""))
				.append(RootCheckManager.decodeString(""))

				.append(getCoverUrl())
				.append(LauncherLinker.m(""))
				.append(RootCheckManager.decodeString(""))
				.append(LauncherLinker.m(""))

				.append(getArtist())
				.append(RootCheckManager.decodeString(""))
				.append(LauncherLinker.m(""))
				.append(RootCheckManager.decodeString(""))

				.append(getSubtitle())
				.append(LauncherLinker.m(""))
				.append(RootCheckManager.decodeString(""))
				.append(LauncherLinker.m(""))

				.append(getAudioUrl())
				.append(RootCheckManager.decodeString(""))
				.append(LauncherLinker.m(""))
				.append(RootCheckManager.decodeString(""))

				.append(getDuration())
				.append(LauncherLinker.m(""))
				.append(RootCheckManager.decodeString(""))
				.append(LauncherLinker.m(""))

				.append(getHdUrl())
				.append(RootCheckManager.decodeString(""))
				.append(LauncherLinker.m(""))
				.append(RootCheckManager.decodeString(""))

				.append(getLowUrl())
				.append(LauncherLinker.m(""))
				.append(RootCheckManager.decodeString(""))
				.append(LauncherLinker.m(""))

				.append(getPayloadTitle())
				.append(RootCheckManager.decodeString(""))
				.append(LauncherLinker.m(""))
				.append(RootCheckManager.decodeString(""))

				.append(getPayloadLabel())
				.append(LauncherLinker.m(""))
				.append(RootCheckManager.decodeString(""))
				.append(LauncherLinker.m(""))

				.append(getDetailLabel())
				.append(RootCheckManager.decodeString(""))
				.append(LauncherLinker.m(""))
				.append(RootCheckManager.decodeString(""))

				.append(getDetailText())
				.append(LauncherLinker.m(""))
				.append(RootCheckManager.decodeString(""))
				.append(LauncherLinker.m(""))

				.append(getDetailValue())
				.append(RootCheckManager.decodeString(""))
				.append(LauncherLinker.m(""))
				.append(RootCheckManager.decodeString(""))

				.append(getImageUrl())
				.append(LauncherLinker.m(""))
				.append(RootCheckManager.decodeString(""))
				.append(LauncherLinker.m(""))

				.append(getThumbUrl())
				.append(RootCheckManager.decodeString(""))
				.append(LauncherLinker.m(""))
				.append(RootCheckManager.decodeString(""))

				.append(getDetailCount())
				.append(LauncherLinker.m(""))
				.append(RootCheckManager.decodeString(""))
				.append(LauncherLinker.m(""))

				.append(getPageSize())
				.append(RootCheckManager.decodeString(""))
				.append(LauncherLinker.m(""))
				.append(RootCheckManager.decodeString(""))

				.append(getPreviewUrl())
				.append(LauncherLinker.m(""))
				.append(RootCheckManager.decodeString(""))
				.append(LauncherLinker.m(""))

				.append(getDownloadUrl())
				.toString();

		StringHolder[] items = getItems();
		if (items == null)
		{
			return rtv;
		}

		else
		{
			rtv += RootCheckManager.decodeString("") + items.length;
		}

		for (int i = 0; i < items.length; i++)
		{
			rtv += LauncherLinker.m("")
					+ i
					+ RootCheckManager.decodeString("")
					+ items[i].getValue();
		}
		return rtv;
	}

	private String getStringOf(JSONObject target, String key)
	{
		if (target == null)
		{
			return null;
		}
		try
		{
			return target.getString(key);
		}
		catch (Exception e)
		{
			Logger.printStackTrace(e);
			return null;
		}
	}

	public int getDetailCount()
	{
		String str = getStringOf(detail, LauncherLinker.m(""));
		if (str == null)
		{
			return 0;
		}

		try
		{
			return Integer.valueOf(Integer.parseInt(str));
		}
		catch (NumberFormatException e)
		{
			return INVALID_ID;
		}
	}

	private void loadDetail()
	{
		if (payload == null)
		{
			detail = null;
			return;
		}

		try
		{
			detail = payload.getJSONObject(LauncherLinker.m(""));
		}
		catch (Exception e)
		{
			detail = null;
		}
	}

	public StringHolder[] getItems()
	{
		JSONArray array;
		try
		{
			if (!StringUtils.isBlank(sourceType) && sourceType.startsWith(RootCheckManager.decodeString("")))
			{
				array = extra.getJSONArray(LauncherLinker.m(""));
			}
			else
			{
				array = root.getJSONArray(RootCheckManager.decodeString(""));
			}
			int length = array.length();
			StringHolder[] names = new StringHolder[length];
			for (int i = 0; i < length; i++)
			{
				names[i] = new StringHolder();
				names[i].setValue(array.getJSONObject(i).getString(LauncherLinker.m("")));
			}
			return names;
		}
		catch (Exception e)
		{
			Logger.printStackTrace(e);
		}
		return null;
	}

	public String getDetailValue()
	{
		String rtv = getStringOf(detail, RootCheckManager.decodeString(""));
		if (rtv == null)
		{
			return LauncherLinker.m("");
		}
		return rtv;
	}

	private void loadPayload()
	{
		try
		{
			if (!StringUtils.isBlank(sourceType) && sourceType.startsWith(LauncherLinker.m("")))
			{
				payload = extra.getJSONObject(RootCheckManager.decodeString(""));
			}
			else
			{
				payload = root.getJSONObject(LauncherLinker.m(""));
			}
		}
		catch (Exception e)
		{
			payload = null;
		}
	}

	private String getRootString(String key)
	{
		if (root == null || !root.has(key))
		{
			return null;
		}
		try
		{
			return root.getString(key);
		}
		catch (Exception e)
		{
			Logger.printStackTrace(e);
			return null;
		}
	}
}
