/*
 * Tracks which ad types the server has closed. requestAdSwitch fetches the channel list for this
 * package, collects the closed channel ids and saves them as a comma-joined string; loadFromCache
 * rebuilds the set from that string at startup. isClose is what the waterfalls check before each
 * level. The set is swapped whole and never edited, so readers need no lock, while the two
 * synchronized writers cannot interleave.
 */
package com.cydelor.ad;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.cydelor.ad.server.ADApiService;
import com.cydelor.ad.server.ADRetrofitManager;
import com.cydelor.ad.server.ADSwitchModel;
import com.cydelor.ad.utils.DebugUtil;
import com.cydelor.common.network.BaseCallback;
import com.cydelor.common.network.BaseModel;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Per-channel kill switch. The server lists ad channels (ad type ids) with a status; the closed
 * ones are kept in memory and in preferences, so the last answer holds from the next start on.
 * A type the server never closed is open.
 */
public class SwitchManager
{
    private static final String PREF_NAME = "ad_switch";
    private static final String KEY_CLOSED_TYPES = "closed_types";

    /**
     * Starts empty, so before loadFromCache or a reply every type counts as open; volatile makes
     * each new unmodifiable set visible to isClose on any thread.
     */
    private static volatile Set<Integer> sClosedTypes = Collections.emptySet();

    public interface onResultListener
    {
        void onRequestResult();
    }

    public static boolean isClose(int adType)
    {
        return sClosedTypes.contains(adType);
    }

    public static synchronized void loadFromCache(Context context)
    {
        // An empty saved string yields no ids, while e.g. "3,14" restores {3, 14}.
        String saved = prefs(context).getString(KEY_CLOSED_TYPES, "");
        Set<Integer> closed = new HashSet<>();
        for (String id : TextUtils.split(saved, ","))
        {
            closed.add(Integer.parseInt(id));
        }
        sClosedTypes = Collections.unmodifiableSet(closed);
    }

    /**
     * Asks the server for the channel states. The listener is called once the request is over,
     * whether it succeeded (new states saved) or failed (states unchanged).
     */
    public static void requestAdSwitch(final Context context, final onResultListener listener)
    {
        ADRetrofitManager.getInstance().create(ADApiService.class)
                .getAdSwitch(context.getPackageName())
                .enqueue(new BaseCallback<BaseModel<List<ADSwitchModel>>>()
                {
                    @Override
                    protected void onSuccess(BaseModel<List<ADSwitchModel>> model)
                    {
                        // A null model or null data saves an empty set, which reopens every
                        // channel until the next reply.
                        Set<Integer> closed = new HashSet<>();
                        if (model != null && model.data != null)
                        {
                            for (ADSwitchModel channel : model.data)
                            {
                                if (channel != null && channel.status == ADSwitchModel.STATUS_CLOSED)
                                {
                                    closed.add(channel.channelId);
                                }
                            }
                        }
                        // Saving runs before the listener, so the caller sees the new states once
                        // it is told.
                        save(context, closed);
                        DebugUtil.logV("SwitchManager closed types: %s", closed);
                        if (listener != null)
                        {
                            listener.onRequestResult();
                        }
                    }

                    @Override
                    protected void onFail(String msg)
                    {
                        // A failure leaves both the in-memory set and the stored string as they
                        // were.
                        DebugUtil.logV("SwitchManager request fail: %s", msg);
                        if (listener != null)
                        {
                            listener.onRequestResult();
                        }
                    }
                });
    }

    private static synchronized void save(Context context, Set<Integer> closed)
    {
        // apply writes to disk asynchronously; the in-memory set is replaced right after, so
        // isClose reflects the reply at once.
        prefs(context).edit().putString(KEY_CLOSED_TYPES, TextUtils.join(",", closed)).apply();
        sClosedTypes = Collections.unmodifiableSet(closed);
    }

    private static SharedPreferences prefs(Context context)
    {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }
}
