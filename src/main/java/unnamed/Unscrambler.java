package unnamed;

public final class Unscrambler
{
	public static String unscrambleString(String aString)
	{
		int i;

		String tempStr = null;

		if (aString == null)
		{
			return null;
		}

		if ((i = aString.length()) == 0)
		{
			return "";
		}

		String tempStr1 = "";
		String tempStr2 = "";
		String source = aString;

		if (aString.length() % 3 != 0)
		{
			// Input whose length is not a multiple of 3 gives "-1", not null.
			return "-1";
		}
		// each three-character block drops one character, its position cycling with the block index
		for (i = 0; i < source.length() / 3; ++i)
		{
			if (i % 3 == 0)
			{
				// E.g. "123456789" keeps "23", "46", "78", giving "234678", which then becomes the
				// chars 0x23, 0x46, 0x78.
				tempStr2 = tempStr2 + source.substring(i * 3 + 1, (i + 1) * 3);
				continue;
			}
			if (i % 3 == 1)
			{
				tempStr2 = tempStr2 + source.substring(i * 3, i * 3 + 1) + source.substring(i * 3 + 2, (i + 1) * 3);
				continue;
			}
			tempStr2 = tempStr2 + source.substring(i * 3, i * 3 + 2);
		}
		// every two digits form one character, the first one as the high four bits
		for (i = 0; i < tempStr2.length() / 2; ++i)
		{
			// A trailing odd digit is dropped.
			tempStr1 = tempStr1 + (char)((TextCodec.hexValue(tempStr2.charAt(i << 1)) << 4) + TextCodec.hexValue(tempStr2.charAt((i << 1) + 1)));
		}
		tempStr = TextCodec.decode(tempStr1);
		return tempStr;
	}
}
