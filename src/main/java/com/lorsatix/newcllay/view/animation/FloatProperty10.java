/*
 * Routes the boxed Float setter of Property to a primitive setValue that subclasses implement; set
 * is final so this path always applies, and a null value throws on unboxing.
 */
package com.lorsatix.newcllay.view.animation;

public abstract class FloatProperty10<T> extends Property<T, Float> {

    public FloatProperty10(String name) {
        super(Float.class, name);
    }

    @Override
    final public void set(T object, Float value) {
        setValue(object, value);
    }


    public abstract void setValue(T object, float value);

}
