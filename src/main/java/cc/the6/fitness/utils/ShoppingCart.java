/*
 * Keeps one process-wide map of JSON entries keyed by their "id" string. push adds only unseen
 * ids, pop removes, and clearAll empties the map; each of these posts a MovementInfo event on the
 * default EventBus so subscribers can refresh. getShoppingList copies the values into a new list
 * in HashMap iteration order.
 */
package cc.the6.fitness.utils;

import cc.the6.fitness.module.MovementInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class ShoppingCart {

    /**
     * Keyed by optString("id"), so entries with no id all share the key "" and only the first one
     * is kept.
     */
    private Map<String, JSONObject> mShoppingMap;
    private static ShoppingCart instance;
    private String mBusinessId;

    /**
     * Created on the first call and reused afterwards.
     */
    public static ShoppingCart getInstance() {
        if (null == instance) {
            instance = new ShoppingCart();
        }
        return instance;
    }

    private ShoppingCart() {
        mShoppingMap = new HashMap<String, JSONObject>();
    }

    private void sendChangeEvent() {
        EventBus.getDefault().post(new MovementInfo());
    }

    /**
     * Returns true even when the id is already present; in that case nothing is replaced and no
     * event is sent.
     */
    public boolean push(JSONObject productEntity) {

        String pecId = productEntity.optString("id");

        if (!mShoppingMap.containsKey(pecId)) {
            mShoppingMap.put(pecId, productEntity);
            sendChangeEvent();
        }
        return true;

    }

    /**
     * Returns true and posts an event only when an entry with the same id was present.
     */
    public boolean pop(JSONObject movement) {
        boolean result = false;
        String moveId = movement.optString("id");

        if (mShoppingMap.containsKey(moveId)) {
            mShoppingMap.remove(moveId);
            sendChangeEvent();
            result = true;
        }
        return result;
    }

    /**
     * Posts the change event even when the cart was already empty.
     */
    public void clearAll() {
        mShoppingMap.clear();
        sendChangeEvent();
    }

    public int getTotalCount() {
        return mShoppingMap.size();
    }

    /**
     * Returns a new list, so callers that change it leave the cart untouched; HashMap gives no
     * fixed order.
     */
    public List<JSONObject> getShoppingList() {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject entity : mShoppingMap.values()) {
            list.add(entity);
        }
        return list;
    }

}
