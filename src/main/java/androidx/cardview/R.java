package androidx.cardview;

public final class R {
    private R() {}

    public static final class attr {
        public static final int cardBackgroundColor = 0x7f040083;
        public static final int cardCornerRadius = 0x7f040084;
        public static final int cardElevation = 0x7f040085;
        public static final int cardMaxElevation = 0x7f040087;
        public static final int cardPreventCornerOverlap = 0x7f040088;
        public static final int cardUseCompatPadding = 0x7f040089;
        public static final int cardViewStyle = 0x7f04008a;
        public static final int contentPadding = 0x7f0400de;
        public static final int contentPaddingBottom = 0x7f0400df;
        public static final int contentPaddingLeft = 0x7f0400e0;
        public static final int contentPaddingRight = 0x7f0400e1;
        public static final int contentPaddingTop = 0x7f0400e2;

        private attr() {}
    }

    public static final class color {
        public static final int cardview_dark_background = 0x7f06003b;
        public static final int cardview_light_background = 0x7f06003c;
        public static final int cardview_shadow_end_color = 0x7f06003d;
        public static final int cardview_shadow_start_color = 0x7f06003e;

        private color() {}
    }

    public static final class dimen {
        public static final int cardview_compat_inset_shadow = 0x7f07005e;
        public static final int cardview_default_elevation = 0x7f07005f;
        public static final int cardview_default_radius = 0x7f070060;

        private dimen() {}
    }

    public static final class style {
        public static final int Base_CardView = 0x7f110010;
        public static final int CardView = 0x7f1100f5;
        public static final int CardView_Dark = 0x7f1100f6;
        public static final int CardView_Light = 0x7f1100f7;

        private style() {}
    }

    public static final class styleable {
        public static final int CardView_android_minHeight = 0x00000001;
        public static final int CardView_android_minWidth = 0x00000000;
        public static final int CardView_cardBackgroundColor = 0x00000002;
        public static final int CardView_cardCornerRadius = 0x00000003;
        public static final int CardView_cardElevation = 0x00000004;
        public static final int CardView_cardMaxElevation = 0x00000005;
        public static final int CardView_cardPreventCornerOverlap = 0x00000006;
        public static final int CardView_cardUseCompatPadding = 0x00000007;
        public static final int CardView_contentPadding = 0x00000008;
        public static final int CardView_contentPaddingBottom = 0x00000009;
        public static final int CardView_contentPaddingLeft = 0x0000000a;
        public static final int CardView_contentPaddingRight = 0x0000000b;
        public static final int CardView_contentPaddingTop = 0x0000000c;
        /** 
 <p>Includes the following attributes:</p>
 <table>
  <colgroup align="left" />
  <colgroup align="left" />
  <tr><th>Attribute</th><th>Description</th></tr>
  <tr><td><code>{@link #CardView_android_minWidth androidx:android_minWidth}</code></td><td></td></tr>
  <tr><td><code>{@link #CardView_android_minHeight androidx:android_minHeight}</code></td><td></td></tr>
  <tr><td><code>{@link #CardView_cardBackgroundColor androidx:cardBackgroundColor}</code></td><td></td></tr>
  <tr><td><code>{@link #CardView_cardCornerRadius androidx:cardCornerRadius}</code></td><td></td></tr>
  <tr><td><code>{@link #CardView_cardElevation androidx:cardElevation}</code></td><td></td></tr>
  <tr><td><code>{@link #CardView_cardMaxElevation androidx:cardMaxElevation}</code></td><td></td></tr>
  <tr><td><code>{@link #CardView_cardPreventCornerOverlap androidx:cardPreventCornerOverlap}</code></td><td></td></tr>
  <tr><td><code>{@link #CardView_cardUseCompatPadding androidx:cardUseCompatPadding}</code></td><td></td></tr>
  <tr><td><code>{@link #CardView_contentPadding androidx:contentPadding}</code></td><td></td></tr>
  <tr><td><code>{@link #CardView_contentPaddingBottom androidx:contentPaddingBottom}</code></td><td></td></tr>
  <tr><td><code>{@link #CardView_contentPaddingLeft androidx:contentPaddingLeft}</code></td><td></td></tr>
  <tr><td><code>{@link #CardView_contentPaddingRight androidx:contentPaddingRight}</code></td><td></td></tr>
  <tr><td><code>{@link #CardView_contentPaddingTop androidx:contentPaddingTop}</code></td><td></td></tr>
  </table>
           */
        public static final int[] CardView = {
            0x0101013f, 0x01010140, 0x7f040083, 0x7f040084,
            0x7f040085, 0x7f040087, 0x7f040088, 0x7f040089,
            0x7f0400de, 0x7f0400df, 0x7f0400e0, 0x7f0400e1,
            0x7f0400e2
        };

        private styleable() {}
    }
}
