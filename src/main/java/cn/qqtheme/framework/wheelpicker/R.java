package cn.qqtheme.framework.wheelpicker;

public final class R
{
  public static final class attr
  {
    public static final int awv_centerTextColor = 2130968644;
    public static final int awv_dividerTextColor = 2130968645;
    public static final int awv_initialPosition = 2130968646;
    public static final int awv_isLoop = 2130968647;
    public static final int awv_itemsVisibleCount = 2130968648;
    public static final int awv_lineSpace = 2130968649;
    public static final int awv_outerTextColor = 2130968650;
    public static final int awv_scaleX = 2130968651;
    public static final int awv_textsize = 2130968652;
  }

  public static final class styleable
  {
    public static final int androidWheelView_awv_centerTextColor = 0;
    public static final int androidWheelView_awv_dividerTextColor = 1;
    public static final int androidWheelView_awv_initialPosition = 2;
    public static final int androidWheelView_awv_isLoop = 3;
    public static final int androidWheelView_awv_itemsVisibleCount = 4;
    public static final int androidWheelView_awv_lineSpace = 5;
    public static final int androidWheelView_awv_outerTextColor = 6;
    public static final int androidWheelView_awv_scaleX = 7;
    public static final int androidWheelView_awv_textsize = 8;
    public static final int[] androidWheelView = { 2130968644, 2130968645, 2130968646, 2130968647, 2130968648, 2130968649, 2130968650, 2130968651, 2130968652 };
  }
}
