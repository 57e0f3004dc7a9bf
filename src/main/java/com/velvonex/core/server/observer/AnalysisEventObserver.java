/*
 * Stores events that have a String tag. When what is a String, the tag is added through
 * AnalysisEventDao, with obj cast to the Context, and the result is only logged. Other messages
 * are ignored.
 */
package com.velvonex.core.server.observer;

import android.content.Context;

import com.velvonex.core.db.AnalysisEventDao;
import com.velvonex.core.interfaces.IObserver;
import com.velvonex.core.utils.LogUtil;

class AnalysisEventObserver implements IObserver {

    @Override
    public void update(EventMessage message) {
        if (message.what instanceof String) {
            String tag = (String) message.what;
            LogUtil.d("tag = " + tag);
            AnalysisEventDao analysisEventDao = AnalysisEventDao.getInstance((Context) message.obj);
            if (analysisEventDao.add(tag)) {
                LogUtil.d("add view tag success");
            } else {
                LogUtil.d("add view tag failed");
            }
        }
    }

}
