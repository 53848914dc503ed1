// Stand-in for the popup builder the app calls under the minified name eq5.a: XPopup's Builder.
package unnamed;

import android.content.Context;
import android.view.View;

import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.enums.PopupAnimation;
import com.lxj.xpopup.enums.PopupPosition;

public class eq5 {

    public static class a {
        private final XPopup.Builder builder;

        public a(Context context) {
            builder = new XPopup.Builder(context);
        }

        /** destroy on dismiss */
        public a s(boolean value) {
            builder.destroyOnDismiss(value);
            return this;
        }

        /** anchor view */
        public a g(View view) {
            builder.atView(view);
            return this;
        }

        /** shadow behind the popup */
        public a p(boolean value) {
            builder.hasShadowBg(value);
            return this;
        }

        public a z(PopupAnimation animation) {
            builder.popupAnimation(animation);
            return this;
        }

        public a A(PopupPosition position) {
            builder.popupPosition(position);
            return this;
        }

        /** dismiss on touch outside */
        public a n(boolean value) {
            builder.dismissOnTouchOutside(value);
            return this;
        }

        /** the popup to show, given the options */
        public BasePopupView f(BasePopupView popup) {
            return builder.asCustom(popup);
        }
    }
}
