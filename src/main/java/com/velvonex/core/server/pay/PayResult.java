/*
 * Parses a synchronous payment result of the form resultStatus={..};result={..};memo={..} into
 * three fields, all filled once in the constructor. A null input, or a field the pattern does not
 * find, leaves that field null.
 */
package com.velvonex.core.server.pay;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 解析支付宝的同步结果: resultStatus={..};result={..};memo={..}
 */
public class PayResult {
    /**
     * A value ends only at a closing brace that is followed by ';' or by the end of the input, so
     * result={x}y};memo={} yields x}y.
     */
    private static final Pattern FIELD = Pattern.compile("(resultStatus|result|memo)=\\{(.*?)\\}(?=;|$)");

    private String resultStatus;
    private String result;
    private String memo;

    public PayResult(String rawResult) {
        if (rawResult == null) {
            return;
        }
        Matcher matcher = FIELD.matcher(rawResult);
        while (matcher.find()) {
            switch (matcher.group(1)) {
                case "resultStatus":
                    resultStatus = matcher.group(2);
                    break;
                case "result":
                    result = matcher.group(2);
                    break;
                default:
                    memo = matcher.group(2);
                    break;
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    @Override
    public String toString() {
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
    }
}
