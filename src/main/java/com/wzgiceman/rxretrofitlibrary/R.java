package com.wzgiceman.rxretrofitlibrary;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
    public static final class attr {
    //RatingBarStyle
        public static final int starImageSize=2130772343;
        public static final int starImageWidth=2130772344;
        public static final int starImageHeight=2130772345;
        public static final int starImagePadding=2130772346;
        public static final int starCount=2130772347;
        public static final int starNum=2130772348;
        public static final int starEmpty=2130772349;
        public static final int starFill=2130772350;
        public static final int starHalf=2130772351;
        public static final int clickable=2130772352;
        public static final int halfstart=2130772353;
    //HWLayout
        /** Defines the ratio between the layout's width and height..*/
        public static final int proportion=2130772297;
    //ExpandableTextView
        /** Max number of lines to collapse*/
        public static final int maxCollapsedLines=2130772273;
        /** animation duration*/
        public static final int animDuration=2130772274;
        /** animation alpha start value*/
        public static final int animAlphaStart=2130772275;
        public static final int expandDrawable=2130772276;
        public static final int collapseDrawable=2130772277;
        public static final int expandText=2130772278;
        public static final int collapseText=2130772279;
        public static final int isOnclick=2130772280;
    //RingProgressBar
        /** 圆环的颜色*/
        public static final int ringColor=2130772381;
        /** 圆环进度的颜色*/
        public static final int ringProgressColor=2130772382;
        /** 圆环的宽度*/
        public static final int ringWidth=2130772383;
        /** 字体的颜色*/
        public static final int textColor=2130772384;
        /** 字体的大小*/
        public static final int textSize=2130772385;
        /** 圆环最大的进度*/
        public static final int max=2130772386;
        /** 圆环缩进的形式*/
        public static final int style=2130772388;
        public static final int textIsShow=2130772387;
    //ReadMoreTextView
        public static final int rtv_MaxLinesOnShrink=2130772354;
        public static final int rtv_EllipsisHint=2130772355;
        public static final int rtv_ToExpandHint=2130772356;
        public static final int rtv_ToShrinkHint=2130772357;
        public static final int rtv_GapToExpandHint=2130772358;
        public static final int rtv_GapToShrinkHint=2130772359;
        public static final int rtv_EnableToggle=2130772360;
        public static final int rtv_ToExpandHintShow=2130772361;
        public static final int rtv_ToShrinkHintShow=2130772362;
        public static final int rtv_ToExpandHintColor=2130772363;
        public static final int rtv_ToShrinkHintColor=2130772364;
        public static final int rtv_ToExpandHintColorBgPressed=2130772365;
        public static final int rtv_ToShrinkHintColorBgPressed=2130772366;
        public static final int rtv_ToExpandClick=2130772367;
        public static final int rtv_ToShrinkClick=2130772368;
        public static final int rtv_InitState=2130772369;
    }
    public static final class color {
        public static final int white=2131624132;
        public static final int blue_light=2131623958;
        public static final int black=2131623950;
        public static final int blue0099cc=2131623953;
        public static final int blue33b5e5=2131623954;
        public static final int blue53aff7=2131623955;
        public static final int blue80c0df=2131623956;
        public static final int blue900099cc=2131623957;
        public static final int gray76d9d9d9=2131624004;
        public static final int grayE6E6E6=2131624005;
        public static final int line_color=2131624008;
        public static final int list_divider_color=2131624009;
        public static final int red=2131624106;
        public static final int text_content=2131624123;
        public static final int text_content_gray=2131624124;
        public static final int text_get_code=2131624126;
        public static final int text_get_code_normal=2131624127;
        public static final int text_title=2131624128;
        public static final int transparent=2131624131;
        public static final int whitec1c1c1=2131624133;
        public static final int whited9d9d9=2131624134;
        public static final int whitef8f8f8=2131624135;
        public static final int whitef9f9f9=2131624136;
        public static final int window_background=2131624137;
        public static final int window_backgroundF4F5F6=2131624138;
    }
    public static final class style {
        public static final int layout_match_match=2131427763;
        public static final int layout_match_wrap=2131427764;
        public static final int layout_wrap_match=2131427765;
        public static final int layout_wrap_wrap=2131427766;
    }
    public static final class dimen {
        public static final int font_10=2131361926;
        public static final int font_11=2131361927;
        public static final int font_12=2131361928;
        public static final int font_13=2131361929;
        public static final int font_14=2131361930;
        public static final int font_15=2131361931;
        public static final int font_16=2131361932;
        public static final int font_17=2131361933;
        public static final int font_18=2131361934;
        public static final int font_19=2131361935;
        public static final int font_20=2131361936;
        public static final int font_21=2131361937;
        public static final int font_22=2131361938;
        public static final int font_23=2131361939;
        public static final int font_24=2131361940;
        public static final int font_25=2131361941;
        public static final int font_26=2131361942;
        public static final int font_27=2131361943;
        public static final int font_28=2131361944;
        public static final int font_29=2131361945;
        public static final int font_30=2131361946;
        public static final int font_31=2131361947;
        public static final int font_32=2131361948;
        public static final int font_33=2131361949;
        public static final int font_34=2131361950;
        public static final int font_35=2131361951;
        public static final int font_36=2131361952;
        public static final int font_37=2131361953;
        public static final int font_38=2131361954;
        public static final int font_39=2131361955;
        public static final int font_40=2131361956;
        public static final int font_5=2131361957;
        public static final int font_6=2131361958;
        public static final int font_7=2131361959;
        public static final int font_8=2131361960;
        public static final int font_9=2131361961;
        public static final int lay_0_5=2131361974;
        public static final int lay_1=2131361975;
        public static final int lay_10=2131361976;
        public static final int lay_100=2131361977;
        public static final int lay_105=2131361978;
        public static final int lay_11=2131361979;
        public static final int lay_110=2131361980;
        public static final int lay_115=2131361981;
        public static final int lay_12=2131361982;
        public static final int lay_120=2131361983;
        public static final int lay_125=2131361984;
        public static final int lay_13=2131361985;
        public static final int lay_130=2131361986;
        public static final int lay_135=2131361987;
        public static final int lay_14=2131361988;
        public static final int lay_140=2131361989;
        public static final int lay_145=2131361990;
        public static final int lay_15=2131361991;
        public static final int lay_150=2131361992;
        public static final int lay_155=2131361993;
        public static final int lay_16=2131361994;
        public static final int lay_160=2131361995;
        public static final int lay_17=2131361996;
        public static final int lay_170=2131361997;
        public static final int lay_18=2131361998;
        public static final int lay_180=2131361999;
        public static final int lay_19=2131362000;
        public static final int lay_2=2131362001;
        public static final int lay_20=2131362002;
        public static final int lay_21=2131362003;
        public static final int lay_22=2131362004;
        public static final int lay_23=2131362005;
        public static final int lay_24=2131362006;
        public static final int lay_25=2131362007;
        public static final int lay_26=2131362008;
        public static final int lay_27=2131362009;
        public static final int lay_28=2131362010;
        public static final int lay_29=2131362011;
        public static final int lay_3=2131362012;
        public static final int lay_30=2131362013;
        public static final int lay_31=2131362014;
        public static final int lay_32=2131362015;
        public static final int lay_33=2131362016;
        public static final int lay_34=2131362017;
        public static final int lay_35=2131362018;
        public static final int lay_36=2131362019;
        public static final int lay_37=2131362020;
        public static final int lay_38=2131362021;
        public static final int lay_39=2131362022;
        public static final int lay_4=2131362023;
        public static final int lay_40=2131362024;
        public static final int lay_41=2131362025;
        public static final int lay_42=2131362026;
        public static final int lay_43=2131362027;
        public static final int lay_44=2131362028;
        public static final int lay_45=2131362029;
        public static final int lay_46=2131362030;
        public static final int lay_47=2131362031;
        public static final int lay_48=2131362032;
        public static final int lay_49=2131362033;
        public static final int lay_5=2131362034;
        public static final int lay_50=2131362035;
        public static final int lay_55=2131362036;
        public static final int lay_6=2131362037;
        public static final int lay_60=2131362038;
        public static final int lay_65=2131362039;
        public static final int lay_7=2131362040;
        public static final int lay_70=2131362041;
        public static final int lay_75=2131362042;
        public static final int lay_8=2131362043;
        public static final int lay_80=2131362044;
        public static final int lay_85=2131362045;
        public static final int lay_9=2131362046;
        public static final int lay_90=2131362047;
        public static final int lay_95=2131362048;
        public static final int size_0_5=2131362139;
        public static final int size_1=2131362140;
        public static final int size_10=2131362141;
        public static final int size_100=2131362142;
        public static final int size_11=2131362143;
        public static final int size_110=2131362144;
        public static final int size_12=2131362145;
        public static final int size_120=2131362146;
        public static final int size_13=2131362147;
        public static final int size_130=2131362148;
        public static final int size_14=2131362149;
        public static final int size_140=2131362150;
        public static final int size_15=2131362151;
        public static final int size_150=2131362152;
        public static final int size_16=2131362153;
        public static final int size_17=2131362154;
        public static final int size_18=2131362155;
        public static final int size_180=2131362156;
        public static final int size_19=2131362157;
        public static final int size_20=2131362158;
        public static final int size_200=2131362159;
        public static final int size_21=2131362160;
        public static final int size_22=2131362161;
        public static final int size_23=2131362162;
        public static final int size_24=2131362163;
        public static final int size_25=2131362164;
        public static final int size_26=2131362165;
        public static final int size_27=2131362166;
        public static final int size_28=2131362167;
        public static final int size_29=2131362168;
        public static final int size_3=2131362169;
        public static final int size_30=2131362170;
        public static final int size_31=2131362171;
        public static final int size_32=2131362172;
        public static final int size_33=2131362173;
        public static final int size_34=2131362174;
        public static final int size_35=2131362175;
        public static final int size_36=2131362176;
        public static final int size_37=2131362177;
        public static final int size_38=2131362178;
        public static final int size_39=2131362179;
        public static final int size_4=2131362180;
        public static final int size_40=2131362181;
        public static final int size_41=2131362182;
        public static final int size_42=2131362183;
        public static final int size_43=2131362184;
        public static final int size_44=2131362185;
        public static final int size_45=2131362186;
        public static final int size_48=2131362187;
        public static final int size_5=2131362188;
        public static final int size_50=2131362189;
        public static final int size_52=2131362190;
        public static final int size_55=2131362191;
        public static final int size_6=2131362192;
        public static final int size_60=2131362193;
        public static final int size_65=2131362194;
        public static final int size_7=2131362195;
        public static final int size_70=2131362196;
        public static final int size_75=2131362197;
        public static final int size_8=2131362198;
        public static final int size_80=2131362199;
        public static final int size_85=2131362200;
        public static final int size_9=2131362201;
        public static final int size_90=2131362202;
        public static final int size_95=2131362203;
    }
    public static final class string {
    //ReadMoreTextView
        public static final int to_expand_hint=2131296503;
        public static final int to_shrink_hint=2131296504;
        public static final int ic_expand_less = 2131296333;
        public static final int ic_expand_more = 2131296334;
    }
    public static final class id {
        public static final int recycler_view=2131755055;
        public static final int refresh_layout=2131755056;
        public static final int empty_layout=2131755027;
        public static final int navigation_bar=2131755044;
        public static final int navigation_back=2131755043;
        public static final int navigation_title=2131755046;
        public static final int navigation_right_title=2131755045;
    //ExpandableTextView
        public static final int expand_collapse=2131755028;
        public static final int expand_state=2131755029;
        public static final int expand_view=2131755030;
        public static final int expandable_text=2131755031;
        public static final int expand=2131755156;
        public static final int shrink=2131755157;
    //RingProgressBar
        public static final int FILL=2131755158;
        public static final int STROKE=2131755159;
    }
    public static final class drawable {
        public static final int bg_normal=2130837603;
    //RatingBarStyle
        public static final int star_half=2130837884;
        public static final int star_yellow=2130837885;
        public static final int star_gray=2130837883;
    //ReadMoreTextView
        public static final int ic_expand_less_black=2130837657;
        public static final int ic_expand_more_black=2130837658;
    }
    public static final class styleable {
   //RatingBarStyle
        /** 图片的总体大小*/
        public static final int RatingBarStyle_starImageSize = 0;
        /** 图片的宽度*/
        public static final int RatingBarStyle_starImageWidth = 1;
        /** 图片的高度*/
        public static final int RatingBarStyle_starImageHeight = 2;
        /** 图片间距*/
        public static final int RatingBarStyle_starImagePadding = 3;
        /** 星星数量*/
        public static final int RatingBarStyle_starCount = 4;
        /** 默认选择星*/
        public static final int RatingBarStyle_starNum = 5;
        /** 空星*/
        public static final int RatingBarStyle_starEmpty = 6;
        /** 满星*/
        public static final int RatingBarStyle_starFill = 7;
        /** 半星*/
        public static final int RatingBarStyle_starHalf = 8;
        /** 是否可点击*/
        public static final int RatingBarStyle_clickable = 9;
        /** 是否开启半星模式*/
        public static final int RatingBarStyle_halfstart = 10;
   //FlowLayout
        /** gravity*/
        public static final int FlowLayout_android_gravity=0;

        /** gravity*/
        public static final int FlowLayout_Layout_android_layout_gravity=0;
        public static final int ExpandableTextView_maxCollapsedLines = 0;
        public static final int ExpandableTextView_animDuration = 1;
        public static final int ExpandableTextView_animAlphaStart = 2;
        public static final int ExpandableTextView_expandDrawable = 3;
        public static final int ExpandableTextView_collapseDrawable = 4;
        public static final int ExpandableTextView_expandText = 5;
        public static final int ExpandableTextView_collapseText = 6;
        public static final int ExpandableTextView_isOnclick = 7;

        public static final int HWLayout_proportion = 0;

        public static final int[] HWLayout={
                2130772297
        };

        public static final int[] ExpandableTextView= {
                2130772273, 2130772274, 2130772275, 2130772276, 2130772277,
                2130772278, 2130772279, 2130772280
        };
        public static final int[] RatingBarStyle= {
                2130772343, 2130772344, 2130772345, 2130772346, 2130772347,
                2130772348, 2130772349, 2130772350, 2130772351, 2130772352,
                2130772353
        };
        public static final int[] FlowLayout= {0x010100af,};
        public static final int[] FlowLayout_Layout={0x010100b3,};
        /** 圆环的颜色*/
        public static final int RingProgressBar_ringColor = 0;

        /** 圆环进度的颜色*/
        public static final int RingProgressBar_ringProgressColor = 1;

        /** 圆环的宽度*/
        public static final int RingProgressBar_ringWidth = 2;

        /** 字体的颜色*/
        public static final int RingProgressBar_textColor =  3;

        /** 字体的大小*/
        public static final int RingProgressBar_textSize = 4;

        /** 圆环最大的进度*/
        public static final int RingProgressBar_max = 5;

        /** 圆环缩进的形式*/
        public static final int RingProgressBar_style = 7;
        public static final int RingProgressBar_textIsShow = 6;
        public static final int[] RingProgressBar = {
                2130772381, 2130772382, 2130772383, 2130772384,
                2130772385, 2130772386, 2130772387, 2130772388
        };

        public static final int[] ReadMoreTextView = {
            R.attr.rtv_MaxLinesOnShrink,
            R.attr.rtv_EllipsisHint,
            R.attr.rtv_ToExpandHint,
            R.attr.rtv_ToShrinkHint,
            R.attr.rtv_GapToExpandHint,
            R.attr.rtv_GapToShrinkHint,
            R.attr.rtv_EnableToggle,
            R.attr.rtv_ToExpandHintShow,
            R.attr.rtv_ToShrinkHintShow,
            R.attr.rtv_ToExpandHintColor,
            R.attr.rtv_ToShrinkHintColor,
            R.attr.rtv_ToExpandHintColorBgPressed,
            R.attr.rtv_ToShrinkHintColorBgPressed,
            R.attr.rtv_ToExpandClick,
            R.attr.rtv_ToShrinkClick,
            R.attr.rtv_InitState
        };
        public static final int ReadMoreTextView_rtv_MaxLinesOnShrink = 0;
        public static final int ReadMoreTextView_rtv_EllipsisHint = 1;
        /**
         * To Expand
         */
        public static final int ReadMoreTextView_rtv_ToExpandHint = 2;
        public static final int ReadMoreTextView_rtv_ToShrinkHint = 3;
        public static final int ReadMoreTextView_rtv_GapToExpandHint = 4;
        public static final int ReadMoreTextView_rtv_GapToShrinkHint = 5;
        /**
         * Enable Text View Toggle
         */
        public static final int ReadMoreTextView_rtv_EnableToggle = 6;
        /**
         * To Expand Hint show
         */
        public static final int ReadMoreTextView_rtv_ToExpandHintShow = 7;
        /**
         * To Shrink Hint show
         */
        public static final int ReadMoreTextView_rtv_ToShrinkHintShow = 8;
        /**
         * To Expand Hint color
         */
        public static final int ReadMoreTextView_rtv_ToExpandHintColor = 9;
        /**
         * To Shrink Hint color
         */
        public static final int ReadMoreTextView_rtv_ToShrinkHintColor = 10;
        /**
         * To Expand Hint background color press
         */
        public static final int ReadMoreTextView_rtv_ToExpandHintColorBgPressed = 11;
        /**
         * To Shrink Hint background color press
         */
        public static final int ReadMoreTextView_rtv_ToShrinkHintColorBgPressed = 12;
        /**
         * textview ToExpand click
         */
        public static final int ReadMoreTextView_rtv_ToExpandClick = 13;
        /**
         * textview ToShrink click
         */
        public static final int ReadMoreTextView_rtv_ToShrinkClick = 14;
        /**
         * ReadMoreTextView init state。
         */
        public static final int ReadMoreTextView_rtv_InitState = 15;


    }
}
