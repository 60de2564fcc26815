package ru.dalnedor.otf.core;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;

import java.math.BigDecimal;
import java.math.RoundingMode;

import retrofit2.Response;
import ru.dalnedor.otf.core.webService.result.CommonResult;

public class Utils {

    /**
     * Whether now lies in [from, to); all three are "H:m", zero-padded or not. A range whose end is
     * before its start runs over midnight.
     */
    public static boolean checkTimeRange(String from, String to, String now) {
        int start = minutes(from), end = minutes(to), current = minutes(now);
        if (start <= end) {
            return current >= start && current < end;
        }
        return current >= start || current < end;
    }

    private static int minutes(String time) {
        String[] parts = time.trim().split(":");
        return Integer.parseInt(parts[0].trim()) * 60 + Integer.parseInt(parts[1].trim());
    }

    public static void setColorStatusBar(Activity activity, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(color);
        }
    }

    public static boolean isColorDark(int color) {
        double luminance = (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        return luminance < 0.5;
    }

    /**
     * True when the answer has a body that reports success; otherwise shows the error and returns
     * false.
     */
    public static boolean checkResponseSuccess(Context context, Response<?> response) {
        Object body = response.body();
        if (body == null) {
            MessageManager.showErrorDialog(context, "Ошибка сервера: " + response.code());
            return false;
        }
        if (body instanceof CommonResult && !((CommonResult) body).isSuccess()) {
            MessageManager.showErrorDialog(context, ((CommonResult) body).getErrDescription());
            return false;
        }
        return true;
    }

    public static int getScreenWidth(Activity activity) {
        return activity.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 1250.5 gives "1 250,5 ₽": up to two decimals, thousands grouped with spaces.
     */
    public static String formatMoney(float value) {
        BigDecimal amount = new BigDecimal(Float.toString(value)).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros();
        String[] parts = amount.toPlainString().split("\\.");
        String text = formatBalance(parts[0]) + (parts.length > 1 ? "," + parts[1] : "");
        return text + " " + StorageSettingAppManager.getCurrencyText();
    }

    /**
     * Groups the digits by thousands with spaces: "1250" gives "1 250".
     */
    public static String formatBalance(String digits) {
        StringBuilder builder = new StringBuilder(digits);
        int end = digits.startsWith("-") ? 1 : 0;
        for (int i = digits.length() - 3; i > end; i -= 3) {
            builder.insert(i, ' ');
        }
        return builder.toString();
    }
}
