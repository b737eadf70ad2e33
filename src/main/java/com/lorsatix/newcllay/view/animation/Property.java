package com.lorsatix.newcllay.view.animation;

/**
 * A named value of type V on objects of type T that an animation can read and write.
 */
public abstract class Property<T, V> {

    private final String mName;
    private final Class<V> mType;

    public Property(Class<V> type, String name) {
        mName = name;
        mType = type;
    }

    /**
     * Read-only by default; writable properties override this.
     */
    public void set(T object, V value) {
        throw new UnsupportedOperationException("Property " + mName + " is read-only");
    }

    public abstract V get(T object);

    public String getName() {
        return mName;
    }

    public Class<V> getType() {
        return mType;
    }
}
