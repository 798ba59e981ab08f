package com.evtavan.xtrip.common.util;

import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;

/**
 * Translit must have a rule to carry out the translation, for convenience we use the rules presented in the class-enumeration {@link TranslitRules}
 * 
 */
public class TranslitUtil {
	private interface ITranslitRules {
		String cyr2lat(String data);

		default String cyr2latWithDelimiter(String data, char delimiter) {
			return cyr2lat(data);
		}
	}


	/**
	 * All rules are presented through the prism of the {@link ITranslitRules}
     *
     * <p>Maps can be either complete or partial, that is, they can fully or partially process all characters of a handledString</p>
	 */
	public enum TranslitRules implements ITranslitRules {
		US_DEPARTMENT_OF_STATE {
			private final Map<Character, String> table = new HashMap<Character, String>();
			public static final String handledCharsString = "абвгдеёжзийклмнопрстуфхцчшщъыьэюяАБВГДЕЁЖЗИЙКЛМНОПРСТУФХЦЧШЩЪЫЬЭЮЯ";
			private static final String useEPrevChars = "бвгджзйклмнпрстфхцчшщБВГДЖЗЙКЛМНПРСТФХЦЧШЩ";
			private static final String exceptionsString = "еёЕЁ";

			{
				table.put('а', "a");
				table.put('б', "b");
				table.put('в', "v");
				table.put('г', "g");
				table.put('д', "d");
				table.put('ж', "zh");
				table.put('з', "z");
				table.put('и', "i");
				table.put('й', "y");
				table.put('к', "k");
				table.put('л', "l");
				table.put('м', "m");
				table.put('н', "n");
				table.put('о', "o");
				table.put('п', "p");
				table.put('р', "r");
				table.put('с', "s");
				table.put('т', "t");
				table.put('у', "u");
				table.put('ф', "f");
				table.put('х', "kh");
				table.put('ц', "ts");
				table.put('ч', "ch");
				table.put('ш', "sh");
				table.put('щ', "shch");
				table.put('ъ', "");
				table.put('ы', "y");
				table.put('ь', "");
				table.put('э', "e");
				table.put('ю', "yu");
				table.put('я', "ya");
				table.put('А', "A");
				table.put('Б', "B");
				table.put('В', "V");
				table.put('Г', "G");
				table.put('Д', "D");
				table.put('Ж', "Zh");
				table.put('З', "Z");
				table.put('И', "I");
				table.put('Й', "Y");
				table.put('К', "K");
				table.put('Л', "L");
				table.put('М', "M");
				table.put('Н', "N");
				table.put('О', "O");
				table.put('П', "P");
				table.put('Р', "R");
				table.put('С', "S");
				table.put('Т', "T");
				table.put('У', "U");
				table.put('Ф', "F");
				table.put('Х', "Kh");
				table.put('Ц', "Ts");
				table.put('Ч', "Ch");
				table.put('Ш', "Sh");
				table.put('Щ', "Shch");
				table.put('Ъ', "");
				table.put('Ы', "Y");
				table.put('Ь', "");
				table.put('Э', "E");
				table.put('Ю', "Yu");
				table.put('Я', "Ya");
			}

			private String cyr2lat(char ch, char prevCh) {
				if (handledCharsString.indexOf(ch) >= 0){
					final int exInd = exceptionsString.indexOf(ch);		// Индекс символа в строке исключений
					if (exInd >= 0){	// Если является искл-ым РТ
						return (useEPrevChars.indexOf(prevCh) >= 0) ?	// По предыдущему символу и регистру текущего выбирается нужное значение
								(exInd < 2 ? "e" : "E") :
								(exInd < 2 ? "ye" : "Ye");
					}else{
						return table.get(ch);
					}
				}else{
					return String.valueOf(ch);
				}
			}


			@Override
			public String cyr2lat(String data) {
				final StringBuilder result = new StringBuilder();
				char prevCh = '\u0000';
				for (int i = 0; i < data.length(); i++){
					char ch = data.charAt(i);
					result.append(cyr2lat(ch, prevCh));
					prevCh = ch;
				}

				return result.toString();
			}
		},

		GOST_52535_1_2006 {
			private final Map<Character, String> table = new HashMap<Character, String>();
			public static final String handledCharsString = "абвгдеёжзийклмнопрстуфхцчшщъыьэюяАБВГДЕЁЖЗИЙКЛМНОПРСТУФХЦЧШЩЪЫЬЭЮЯ";

			{
				table.put('а', "a");
				table.put('б', "b");
				table.put('в', "v");
				table.put('г', "g");
				table.put('д', "d");
				table.put('е', "e");
				table.put('ё', "e");
				table.put('ж', "zh");
				table.put('з', "z");
				table.put('и', "i");
				table.put('й', "i");
				table.put('к', "k");
				table.put('л', "l");
				table.put('м', "m");
				table.put('н', "n");
				table.put('о', "o");
				table.put('п', "p");
				table.put('р', "r");
				table.put('с', "s");
				table.put('т', "t");
				table.put('у', "u");
				table.put('ф', "f");
				table.put('х', "kh");
				table.put('ц', "tc");
				table.put('ч', "ch");
				table.put('ш', "sh");
				table.put('щ', "shch");
				table.put('ъ', "");
				table.put('ы', "y");
				table.put('ь', "");
				table.put('э', "e");
				table.put('ю', "iu");
				table.put('я', "ia");
				table.put('А', "A");
				table.put('Б', "B");
				table.put('В', "V");
				table.put('Г', "G");
				table.put('Д', "D");
				table.put('Е', "E");
				table.put('Ё', "E");
				table.put('Ж', "Zh");
				table.put('З', "Z");
				table.put('И', "I");
				table.put('Й', "I");
				table.put('К', "K");
				table.put('Л', "L");
				table.put('М', "M");
				table.put('Н', "N");
				table.put('О', "O");
				table.put('П', "P");
				table.put('Р', "R");
				table.put('С', "S");
				table.put('Т', "T");
				table.put('У', "U");
				table.put('Ф', "F");
				table.put('Х', "KH");
				table.put('Ц', "TC");
				table.put('Ч', "CH");
				table.put('Ш', "SH");
				table.put('Щ', "SHCH");
				table.put('Ъ', "");
				table.put('Ы', "Y");
				table.put('Ь', "");
				table.put('Э', "E");
				table.put('Ю', "IU");
				table.put('Я', "IA");
			}
			
			@Override
			public String cyr2lat(String data) {
				final StringBuilder result = new StringBuilder((int)(data.length() * 1.25));
				for(int i = 0; i < data.length(); i++){
					char ch = data.charAt(i);
					if (handledCharsString.indexOf(ch) >= 0){
						result.append(table.get(ch));
					}else{
						result.append(ch);
					}
				}
				return result.toString();
			}
			
			
			@Override
			public String cyr2latWithDelimiter(String data, char delimiter) {
				String spacedData = data.chars()
						.mapToObj(c -> (char) c)
						.flatMap(c -> Stream.of(c, delimiter))
						.limit(Math.max(0, data.length()*2 - 1))
						.collect(StringBuilder::new, StringBuilder::append, StringBuilder::append)
						.toString();

                return cyr2lat(spacedData);
			}
		},

		GOST_R_ISO_IEC_7501_1_2013 {
			private final Map<Character, String> table = new HashMap<Character, String>();
			public static final String handledCharsString = "абвгдеёжзийклмнопрстуфхцчшщъыьэюяАБВГДЕЁЖЗИЙКЛМНОПРСТУФХЦЧШЩЪЫЬЭЮЯ";

			{
				table.put('а', "a");
				table.put('б', "b");
				table.put('в', "v");
				table.put('г', "g");
				table.put('д', "d");
				table.put('е', "e");
				table.put('ё', "e");
				table.put('ж', "zh");
				table.put('з', "z");
				table.put('и', "i");
				table.put('й', "i");
				table.put('к', "k");
				table.put('л', "l");
				table.put('м', "m");
				table.put('н', "n");
				table.put('о', "o");
				table.put('п', "p");
				table.put('р', "r");
				table.put('с', "s");
				table.put('т', "t");
				table.put('у', "u");
				table.put('ф', "f");
				table.put('х', "kh");
				table.put('ц', "ts");
				table.put('ч', "ch");
				table.put('ш', "sh");
				table.put('щ', "shch");
				table.put('ъ', "ie");
				table.put('ы', "y");
				table.put('ь', "");
				table.put('э', "e");
				table.put('ю', "iu");
				table.put('я', "ia");
				table.put('А', "A");
				table.put('Б', "B");
				table.put('В', "V");
				table.put('Г', "G");
				table.put('Д', "D");
				table.put('Е', "E");
				table.put('Ё', "E");
				table.put('Ж', "Zh");
				table.put('З', "Z");
				table.put('И', "I");
				table.put('Й', "I");
				table.put('К', "K");
				table.put('Л', "L");
				table.put('М', "M");
				table.put('Н', "N");
				table.put('О', "O");
				table.put('П', "P");
				table.put('Р', "R");
				table.put('С', "S");
				table.put('Т', "T");
				table.put('У', "U");
				table.put('Ф', "F");
				table.put('Х', "KH");
				table.put('Ц', "TS");
				table.put('Ч', "CH");
				table.put('Ш', "SH");
				table.put('Щ', "SHCH");
				table.put('Ъ', "IE");
				table.put('Ы', "Y");
				table.put('Ь', "");
				table.put('Э', "E");
				table.put('Ю', "IU");
				table.put('Я', "IA");
			}

			@Override
			public String cyr2lat(String data) {
				final StringBuilder result = new StringBuilder((int)(data.length() * 1.25));
				for(int i = 0; i < data.length(); i++){
					char ch = data.charAt(i);
					if (handledCharsString.indexOf(ch) >= 0){
						result.append(table.get(ch));
					}else{
						result.append(ch);
					}
				}
				return result.toString();
			}


			@Override
			public String cyr2latWithDelimiter(String data, char delimiter) {
				String spacedData = data.chars()
						.mapToObj(c -> (char) c)
						.flatMap(c -> Stream.of(c, delimiter))
						.limit(Math.max(0L, data.length() * 2L - 1L))
						.collect(StringBuilder::new, StringBuilder::append, StringBuilder::append)
						.toString();

				return cyr2lat(spacedData);
			}
		},


		HTML_ENTITIES {
			private final Map<Character, String> table = new HashMap<Character, String>();
			public static final String handledCharsString = "абвгдеёжзийклмнопрстуфхцчшщъыьэюяАБВГДЕЁЖЗИЙКЛМНОПРСТУФХЦЧШЩЪЫЬЭЮЯ";

			{
				table.put('а', "&#1072;");
				table.put('б', "&#1073;");
				table.put('в', "&#1074;");
				table.put('г', "&#1075;");
				table.put('д', "&#1076;");
				table.put('е', "&#1077;");
				table.put('ё', "&#1105;");
				table.put('ж', "&#1078;");
				table.put('з', "&#1079;");
				table.put('и', "&#1080;");
				table.put('й', "&#1081;");
				table.put('к', "&#1082;");
				table.put('л', "&#1083;");
				table.put('м', "&#1084;");
				table.put('н', "&#1085;");
				table.put('о', "&#1086;");
				table.put('п', "&#1087;");
				table.put('р', "&#1088;");
				table.put('с', "&#1089;");
				table.put('т', "&#1090;");
				table.put('у', "&#1091;");
				table.put('ф', "&#1092;");
				table.put('х', "&#1093;");
				table.put('ц', "&#1094;");
				table.put('ч', "&#1095;");
				table.put('ш', "&#1096;");
				table.put('щ', "&#1097;");
				table.put('ъ', "&#1098;");
				table.put('ы', "&#1099;");
				table.put('ь', "&#1100;");
				table.put('э', "&#1101;");
				table.put('ю', "&#1102;");
				table.put('я', "&#1103;");
				table.put('А', "&#1040;");
				table.put('Б', "&#1041;");
				table.put('В', "&#1042;");
				table.put('Г', "&#1043;");
				table.put('Д', "&#1044;");
				table.put('Е', "&#1045;");
				table.put('Ё', "&#1025;");
				table.put('Ж', "&#1046;");
				table.put('З', "&#1047;");
				table.put('И', "&#1048;");
				table.put('Й', "&#1049;");
				table.put('К', "&#1050;");
				table.put('Л', "&#1051;");
				table.put('М', "&#1052;");
				table.put('Н', "&#1053;");
				table.put('О', "&#1054;");
				table.put('П', "&#1055;");
				table.put('Р', "&#1056;");
				table.put('С', "&#1057;");
				table.put('Т', "&#1058;");
				table.put('У', "&#1059;");
				table.put('Ф', "&#1060;");
				table.put('Х', "&#1061;");
				table.put('Ц', "&#1062;");
				table.put('Ч', "&#1063;");
				table.put('Ш', "&#1064;");
				table.put('Щ', "&#1065;");
				table.put('Ъ', "&#1066;");
				table.put('Ы', "&#1067;");
				table.put('Ь', "&#1068;");
				table.put('Э', "&#1069;");
				table.put('Ю', "&#1070;");
				table.put('Я', "&#1071;");
			}
			
			@Override
			public String cyr2lat(String data) {
				final StringBuilder result = new StringBuilder(data.length()*3);
				for(int i = 0; i < data.length(); i++){
					char ch = data.charAt(i);
					if (handledCharsString.indexOf(ch) >= 0){
						result.append(table.get(ch));
					}else{
						result.append(ch);
					}
				}
				return result.toString();
			}
		},

		SIRENA {
			private final Map<Character, String> table = new HashMap<Character, String>();
			public static final String handledCharsString = "абвгдеёжзийклмнопрстуфхцчшщыэюяАБВГДЕЁЖЗИЙКЛМНОПРСТУФХЦЧШЩЫЭЮЯ";

			{
				table.put('а', "a");
				table.put('б', "b");
				table.put('в', "v");
				table.put('г', "g");
				table.put('д', "d");
				table.put('е', "e");
				table.put('ё', "yo");
				table.put('ж', "zh");
				table.put('з', "z");
				table.put('и', "i");
				table.put('й', "y");
				table.put('к', "k");
				table.put('л', "l");
				table.put('м', "m");
				table.put('н', "n");
				table.put('о', "o");
				table.put('п', "p");
				table.put('р', "r");
				table.put('с', "s");
				table.put('т', "t");
				table.put('у', "u");
				table.put('ф', "f");
				table.put('х', "kh");
				table.put('ц', "ts");
				table.put('ч', "ch");
				table.put('ш', "sh");
				table.put('щ', "sh");
				table.put('ы', "y");
				table.put('э', "e");
				table.put('ю', "yu");
				table.put('я', "ya");
				table.put('А', "A");
				table.put('Б', "B");
				table.put('В', "V");
				table.put('Г', "G");
				table.put('Д', "D");
				table.put('Е', "E");
				table.put('Ё', "YO");
				table.put('Ж', "ZH");
				table.put('З', "Z");
				table.put('И', "I");
				table.put('Й', "Y");
				table.put('К', "K");
				table.put('Л', "L");
				table.put('М', "M");
				table.put('Н', "N");
				table.put('О', "O");
				table.put('П', "P");
				table.put('Р', "R");
				table.put('С', "S");
				table.put('Т', "T");
				table.put('У', "U");
				table.put('Ф', "F");
				table.put('Х', "KH");
				table.put('Ц', "TS");
				table.put('Ч', "CH");
				table.put('Ш', "SH");
				table.put('Щ', "SH");
				table.put('Ы', "Y");
				table.put('Э', "E");
				table.put('Ю', "YU");
				table.put('Я', "YA");
			}

			@Override
			public String cyr2lat(String data) {
				final StringBuilder result = new StringBuilder((int)(data.length() * 1.25));
				for(int i = 0; i < data.length(); i++){
					char ch = data.charAt(i);
					if (handledCharsString.indexOf(ch) >= 0){
						result.append(table.get(ch));
					}else{
						result.append(ch);
					}
				}
				return result.toString();
			}
		},

		/**
		 * In these rules one char produces one char.
		 *
		 * <ul>
		 * <li>only the first char of the data is transliterated</li>
		 * </ul>*/
		SIRENA_SERVICE_CLASSES_RULES {
			private final Map<Character, String> table = new HashMap<Character, String>();
			private static final String handledCharsString = "АБВГДЕЖИКЛМНОПРСТУФХЦШЫЭЮЯ";

			{
				table.put('А', "A");
				table.put('Б', "B");
				table.put('В', "V");
				table.put('Г', "G");
				table.put('Д', "D");
				table.put('Е', "E");
				table.put('Ж', "Z");
				table.put('И', "J");
				table.put('К', "K");
				table.put('Л', "L");
				table.put('М', "M");
				table.put('Н', "N");
				table.put('О', "O");
				table.put('П', "P");
				table.put('Р', "R");
				table.put('С', "S");
				table.put('Т', "T");
				table.put('У', "U");
				table.put('Ф', "F");
				table.put('Х', "X");
				table.put('Ц', "C");
				table.put('Ш', "W");
				table.put('Ы', "I");
				table.put('Э', "Y");
				table.put('Ю', "W");
				table.put('Я', "Q");
			}

			@Override
			public String cyr2lat(String data) {
				char ch = data.charAt(0);
				if (handledCharsString.indexOf(ch) >= 0){
					return table.get(ch);
				}else{
					return String.valueOf(ch);
				}
			}
		},

		/**
		 * Same table as {@link TranslitRules#SIRENA_SERVICE_CLASSES_RULES}, but every char of the data is transliterated.
		 */
		SIRENA_REDAPP_RULES {
			private final Map<Character, String> table = new HashMap<Character, String>();
			private static final String handledCharsString = "АБВГДЕЖИКЛМНОПРСТУФХЦШЫЭЮЯ";

			{
				table.put('А', "A");
				table.put('Б', "B");
				table.put('В', "V");
				table.put('Г', "G");
				table.put('Д', "D");
				table.put('Е', "E");
				table.put('Ж', "Z");
				table.put('И', "J");
				table.put('К', "K");
				table.put('Л', "L");
				table.put('М', "M");
				table.put('Н', "N");
				table.put('О', "O");
				table.put('П', "P");
				table.put('Р', "R");
				table.put('С', "S");
				table.put('Т', "T");
				table.put('У', "U");
				table.put('Ф', "F");
				table.put('Х', "X");
				table.put('Ц', "C");
				table.put('Ш', "W");
				table.put('Ы', "I");
				table.put('Э', "Y");
				table.put('Ю', "W");
				table.put('Я', "Q");
			}

			@Override
			public String cyr2lat(String data) {
				final StringBuilder result = new StringBuilder((int)(data.length() * 1.25));
				for(int i = 0; i < data.length(); i++){
					char ch = data.charAt(i);
					if (handledCharsString.indexOf(ch) >= 0){
						result.append(table.get(ch));
					}else{
						result.append(ch);
					}
				}
				return result.toString();
			}
		},
	}

	/**
	 * Calls the translit via the specified set of {@link TranslitRules}
	 */
	public static String cyr2lat(String data, TranslitRules rules){
		return (data==null) ? null : rules.cyr2lat(data);
	}

	/**
	 * Calls the translit via the specified set of {@link TranslitRules} + a delimiter between symbols appears through the transliteration string
	 * <p>Example: <code>"кладр" => "k-l-a-d-r" - if (delimiter == `-`)</code></p>
	 */
	public static String cyr2latWithDelimiter(String data, TranslitRules rules, char delimiter){
		return (data==null) ? null : rules.cyr2latWithDelimiter(data, delimiter);
	}
}
