/*
 * Maps a deep link's action word, "go" or "open" in any letter case, to its constant; any other
 * word throws IllegalArgumentException.
 */
package com.cylavel.mfm.deep_linking;

public enum DeepLinkAction {
    ACTION_GO, ACTION_OPEN;

    public static DeepLinkAction valueOfIgnoreCase(String s){
        switch(s.toLowerCase()){
            case "go":
                return ACTION_GO;

            case "open":
                return ACTION_OPEN;
        }

        throw new IllegalArgumentException();
    }
}
