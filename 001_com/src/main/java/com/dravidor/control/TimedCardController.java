package com.dravidor.control;

import android.content.Context;
import android.view.ViewGroup;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dravidor.net.GewaraJSONRequest;
import com.telmetor.bnf.dl.video.AbstractController;
import com.telmetor.bnf.model.BaseModel;
import com.telmetor.bnf.net.CommonDataLoader;

import java.util.HashMap;
import java.util.List;

/**
 * A controller of pieces that each show from their start to their end second: the pieces that end
 * after the position are queued, the current one stays while the position is inside its time,
 * ended ones are dropped, and the head shows once its start is reached.
 */
public abstract class TimedCardController<T> extends AbstractController<T> {

    public TimedCardController(Context context, ViewGroup viewGroup) {
        super(context, viewGroup);
    }

    /** The pieces of the video, null until they have arrived. */
    protected abstract List<T> getPieces();

    /** Asks the server for the pieces; they are queued for the position (ms) on arrival. */
    protected abstract void loadPieces(long progress);

    protected abstract int startOf(T piece);

    protected abstract int endOf(T piece);

    /** Whether a piece of the list is one this controller shows. */
    protected boolean accepts(T piece) {
        return true;
    }

    /** The position (s) reached, after the current piece was placed. */
    protected void onTime(long currentSec) {
    }

    /**
     * Queues the pieces that end after the position (ms). Before the pieces have arrived they are
     * requested when loadData is set.
     */
    @Override
    public boolean setupCards(long progress, boolean loadData, boolean isSeek) {
        List<T> pieces = getPieces();
        if (pieces == null) {
            if (loadData) {
                loadPieces(progress);
            }
            return loadData;
        }
        synchronized (mCardsList) {
            mCardsList.clear();
            long currentSec = progress / 1000;
            for (T piece : pieces) {
                if (accepts(piece) && endOf(piece) > currentSec) {
                    mCardsList.add(piece);
                }
            }
        }
        return true;
    }

    @Override
    public boolean locateCardByTime(long progress) {
        long currentSec = progress / 1000;
        synchronized (mCardsList) {
            boolean result = true;
            if (mCurrentData == null || startOf(mCurrentData) > currentSec || endOf(mCurrentData) <= currentSec) {
                while (mCardsList.size() > 0 && endOf(mCardsList.get(0)) <= currentSec) {
                    mCardsList.remove(0);
                }
                T next = null;
                if (mCardsList.size() > 0 && startOf(mCardsList.get(0)) <= currentSec) {
                    next = mCardsList.remove(0);
                }
                result = manageCard(next);
            }
            onTime(currentSec);
            return result;
        }
    }

    @Override
    public boolean manageCard(T data) {
        if (data != mCurrentData) {
            removeFromScreen();
            mCurrentData = data;
            if (data != null) {
                appendToScreen(data);
            }
        }
        return true;
    }

    /** What a request of a controller does with the server's answer; failures are dropped. */
    protected interface Answer<M> {
        void onResponse(M response);
    }

    /** Sends a router request tagged with this controller. */
    protected <M extends BaseModel> void send(HashMap<String, String> bizMap, Class<M> clazz, final Answer<M> answer) {
        GewaraJSONRequest<M> request = new GewaraJSONRequest<M>(clazz, bizMap, new Response.Listener<M>() {
            @Override
            public void onResponse(M response) {
                answer.onResponse(response);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
            }

            @Override
            public void onStart() {
            }
        });
        request.setTag(TAG);
        CommonDataLoader.getInstance(context).startHttpLoader(request);
    }
}
