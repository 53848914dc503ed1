package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.blankj.utilcode.util.Utils;
import com.pelsavia.base.R;

/** The text shown for a failing reply: the app's string business_code_CODE if there is one, else the server's message. */
public class ErrorMapper {
    private static final ErrorMapper INSTANCE = new ErrorMapper();

    public static ErrorMapper getInstance() {
        return INSTANCE;
    }

    public String getMessage(int code, String serverMessage) {
        Context app = Utils.getApp();
        int id = app.getResources().getIdentifier("business_code_" + code, "string", app.getPackageName());
        if (id != 0) {
            return app.getString(id);
        }
        return TextUtils.isEmpty(serverMessage) ? app.getString(R.string.http_error_code, code) : serverMessage;
    }
}
