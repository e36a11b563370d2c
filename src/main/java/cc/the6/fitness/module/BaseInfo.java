/*
 * Pairs a string id with any payload and bases equality and hashing on the id alone. This lets
 * lists and maps find an item by id whatever its payload holds.
 */
package cc.the6.fitness.module;

/**
 * An id with the item it names: a wheel or picker label, or a tag's JSON object. Two items are
 * equal when their ids are, so a rebuilt item matches the one it was built from.
 */
public class BaseInfo<T> {

    private String mId;

    private T mInfo;

    public BaseInfo(String id, T info) {
        mId = id;
        mInfo = info;
    }

    public String getId() {
        return mId;
    }

    public T getInfo() {
        return mInfo;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof BaseInfo)) {
            return false;
        }
        String id = ((BaseInfo<?>) o).mId;
        // Two null ids count as equal. The info is never compared.
        return mId == null ? id == null : mId.equals(id);
    }

    @Override
    public int hashCode() {
        // Matches equals: equal ids give equal hashes, and a null id hashes to 0.
        return mId == null ? 0 : mId.hashCode();
    }
}
