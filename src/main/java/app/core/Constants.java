package app.core;

public final class Constants {
    
    public static final int ZERO = 0;
    public static final int ONE = 1;
    public static final int TWO = 2;
    
    public static final boolean DISABLED_BY_DEFAULT = false;
    
    public static final int DELAY_1S = 1000;
    public static final int DELAY_2S = 2 * DELAY_1S;
    public static final int DELAY_3S = 3 * DELAY_1S;
    public static final int DELAY_4S = 4 * DELAY_1S;
    public static final long DELAY_300MS = 300;
    
    public static final String TEXT_001 = ResourceText.decode("");
    public static final String TEXT_002 = ApiResponse.decodeText("");
    public static final String TEXT_003 = ResourceText.decode("");
    public static final String TEXT_004 = ApiResponse.decodeText("");
    public static final String TEXT_005 = ResourceText.decode("");
    public static final String TEXT_006 = ApiResponse.decodeText("");
    public static final String TEXT_007 = ResourceText.decode("");
    public static final String TEXT_008 = ApiResponse.decodeText("");
    public static final String TEXT_009 = ResourceText.decode("");
    public static final String TEXT_010 = ApiResponse.decodeText("");
    public static final String TEXT_011 = ResourceText.decode("");
    public static final String TEXT_012 = ApiResponse.decodeText("");
    public static final String TEXT_013 = ResourceText.decode("");
    public static final String TEXT_014 = ApiResponse.decodeText("");
    public static final String TEXT_015 = ResourceText.decode("");
    public static final String TEXT_016 = ApiResponse.decodeText("");
    
    public static final String TEXT_017 = ResourceText.decode("");
    public static final String TEXT_018 = ApiResponse.decodeText("");
    public static final String TEXT_019 = ResourceText.decode("");
    public static final String TEXT_020 = ApiResponse.decodeText("");
    public static final String TEXT_021 = ResourceText.decode("");
    public static final String TEXT_022 = ApiResponse.decodeText("");
    public static final String TEXT_023 = ResourceText.decode("");
    public static final String TEXT_024 = ApiResponse.decodeText("");
    public static final String TEXT_025 = ResourceText.decode("");
    public static final String TEXT_026 = ApiResponse.decodeText("");
    public static final String TEXT_027 = ResourceText.decode("");
    public static final String TEXT_028 = ApiResponse.decodeText("");
    public static final String TEXT_029 = ResourceText.decode("");
    public static final String TEXT_030 = ApiResponse.decodeText("");
    public static final String TEXT_031 = ResourceText.decode("");
    public static final String TEXT_032 = ApiResponse.decodeText("");
    public static final String TEXT_033 = ResourceText.decode("");
    public static final String TEXT_034 = ApiResponse.decodeText("");
    public static final String TEXT_035 = ResourceText.decode("");
    public static final String TEXT_036 = ApiResponse.decodeText("");
    public static final String TEXT_037 = ResourceText.decode("");
    public static final String TEXT_038 = ApiResponse.decodeText("");
    public static final String TEXT_039 = ResourceText.decode("");
    public static final String TEXT_040 = ApiResponse.decodeText("");
    public static final String TEXT_041 = ResourceText.decode("");
    public static final String TEXT_042 = ApiResponse.decodeText("");
    public static final String TEXT_043 = ResourceText.decode("");
    public static final String TEXT_044 = ApiResponse.decodeText("");
    public static final String TEXT_045 = ResourceText.decode("");
    public static final String TEXT_046 = ApiResponse.decodeText("");
    public static final String TEXT_047 = ResourceText.decode("");
    public static final String TEXT_048 = ApiResponse.decodeText("");
    public static final String TEXT_049 = ResourceText.decode("");
    public static final String TEXT_050 = ApiResponse.decodeText("");
    public static final String TEXT_051 = ResourceText.decode("");
    public static final String TEXT_052 = ApiResponse.decodeText("");
    public static final String TEXT_053 = ResourceText.decode("");
    public static final String TEXT_054 = ApiResponse.decodeText("");
    public static final String TEXT_055 = ResourceText.decode("");
    public static final String TEXT_056 = ApiResponse.decodeText("");
    public static final String TEXT_057 = ResourceText.decode("");
    public static final String TEXT_058 = ApiResponse.decodeText("");
    public static final String TEXT_059 = ResourceText.decode("");
    public static final String TEXT_060 = ApiResponse.decodeText("");
    public static final String TEXT_061 = ResourceText.decode("");
    public static final String TEXT_062 = ApiResponse.decodeText("");
    public static final String TEXT_063 = ResourceText.decode("");
    public static final String TEXT_064 = ApiResponse.decodeText("");
    public static final String TEXT_065 = ResourceText.decode("");
    public static final String TEXT_066 = ApiResponse.decodeText("");
    public static final String TEXT_067 = ResourceText.decode("");
    public static final String TEXT_068 = ApiResponse.decodeText("");
    public static final String TEXT_069 = ResourceText.decode("");
    public static final String TEXT_070 = ApiResponse.decodeText("");
    public static final String TEXT_071 = ResourceText.decode("");
    public static final String TEXT_072 = ApiResponse.decodeText("");
    public static final String TEXT_073 = ResourceText.decode("");
    public static final String TEXT_074 = ApiResponse.decodeText("");
    public static final String TEXT_075 = ResourceText.decode("");
    public static final String TEXT_076 = ApiResponse.decodeText("");
    public static final String TEXT_077 = ResourceText.decode("");
    public static final String TEXT_078 = ApiResponse.decodeText("");
    public static final String TEXT_079 = ResourceText.decode("");
    public static final String TEXT_080 = ApiResponse.decodeText("");
    public static final String TEXT_081 = ResourceText.decode("");
    public static final String TEXT_082 = ApiResponse.decodeText("");
    public static final String TEXT_083 = ResourceText.decode("");
    public static final String TEXT_084 = ApiResponse.decodeText("");
    public static final String TEXT_085 = ResourceText.decode("");
    public static final String TEXT_086 = ApiResponse.decodeText("");
    public static final String TEXT_087 = ResourceText.decode("");
    public static final String TEXT_088 = ApiResponse.decodeText("");
    public static final String TEXT_089 = ResourceText.decode("");
    public static final String TEXT_090 = ApiResponse.decodeText("");
    public static final String TEXT_091 = ResourceText.decode("");
    public static final String TEXT_092 = ApiResponse.decodeText("");
    public static final String TEXT_093 = ResourceText.decode("");
    public static final String TEXT_094 = ApiResponse.decodeText("");
    public static final String TEXT_095 = ResourceText.decode("");
    public static final String TEXT_096 = ApiResponse.decodeText("");
    public static final String TEXT_097 = ResourceText.decode("");
    public static final String TEXT_098 = ApiResponse.decodeText("");
    public static final String TEXT_099 = ResourceText.decode("");
    public static final String TEXT_100 = ApiResponse.decodeText("");
    public static final String TEXT_101 = ResourceText.decode("");
    public static final String TEXT_102 = ApiResponse.decodeText("");
    public static final String TEXT_103 = ResourceText.decode("");
    public static final String TEXT_104 = ApiResponse.decodeText("");
    public static final String TEXT_105 = ResourceText.decode("");
    public static final String TEXT_106 = ApiResponse.decodeText("");
    public static final String TEXT_107 = ResourceText.decode("");
    public static final String TEXT_108 = ApiResponse.decodeText("");
    public static final String TEXT_109 = ResourceText.decode("");
    public static final String TEXT_110 = ApiResponse.decodeText("");
    public static final String TEXT_111 = ResourceText.decode("");
    public static final String TEXT_112 = ApiResponse.decodeText("");
    public static final String TEXT_113 = ResourceText.decode("");
    public static final String TEXT_114 = ApiResponse.decodeText("");
    public static final String TEXT_115 = ResourceText.decode("");
    public static final String TEXT_116 = ApiResponse.decodeText("");
    public static final String TEXT_117 = ResourceText.decode("");
    public static final String TEXT_118 = ApiResponse.decodeText("");
    public static final String TEXT_119 = ResourceText.decode("");
    public static final String TEXT_120 = ApiResponse.decodeText("");
    public static final String TEXT_121 = ResourceText.decode("");
    public static final String TEXT_122 = ApiResponse.decodeText("");
    public static final String TEXT_123 = ResourceText.decode("");
    public static final String TEXT_124 = ApiResponse.decodeText("");
    public static final String TEXT_125 = ResourceText.decode("");
    public static final String TEXT_126 = ApiResponse.decodeText("");
    public static final String TEXT_127 = ResourceText.decode("");
    public static final String TEXT_128 = ApiResponse.decodeText("");
    public static final String TEXT_129 = ResourceText.decode("");
    public static final String TEXT_130 = ApiResponse.decodeText("");
    public static final String TEXT_131 = ResourceText.decode("");
    public static final String TEXT_132 = ApiResponse.decodeText("");
    public static final String TEXT_133 = ResourceText.decode("");
    public static final String TEXT_134 = ApiResponse.decodeText("");
    public static final String TEXT_135 = ResourceText.decode("");
    public static final String TEXT_136 = ApiResponse.decodeText("");
    
    /**
     * Constant <code>EMPTY_TEXT=""</code>
     */
    public static final String EMPTY_TEXT = "";
    
    /**
     * Constant <code>NO_FLAGS</code>
     */
    public static final Byte NO_FLAGS = 0;
    
    /**
     * Constant <code>FLAG_1</code>
     */
    public static final Byte FLAG_1 = 1;
    
    /**
     * Constant <code>FLAG_2</code>
     */
    public static final Byte FLAG_2 = 2;
    
    /**
     * Constant <code>FLAG_4</code>
     */
    public static final Byte FLAG_4 = 4;
    
    /**
     * Constant <code>FLAG_8</code>
     */
    public static final Byte FLAG_8 = 8;
    
    /**
     * Constant <code>FLAG_16</code>
     */
    public static final Byte FLAG_16 = 16;
    
    /**
     * Constant <code>FLAG_32</code>
     */
    public static final Byte FLAG_32 = 32;
    
    /**
     * Constant <code>ENABLED_BY_DEFAULT=true</code>
     */
    public static final boolean ENABLED_BY_DEFAULT = true;
}
