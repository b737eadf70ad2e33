/*
 * Abstract writer of a value of type V onto an object of type T; subclasses supply set.
 */
package com.lorsatix.newcllay.view.animation;

/**
 * A named value of type V on objects of type T that an animation can write.
 */
public abstract class Property<T, V> {

    public Property(Class<V> type, String name) {
    }

    public abstract void set(T object, V value);
}
