/*
 * Declares one callback, onChatt, which hands its implementer a target id, a target name and a
 * create flag.
 */
package com.lorsatix.newcllay.group;

public interface OnClickCreatePrivateChatt {
    public void onChatt(String targetId, String targetName, boolean isCreate);
}
