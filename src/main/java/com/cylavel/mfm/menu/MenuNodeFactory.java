/*
 * Builds the fixed pre-login menu: a sign-in group, then a group with a locations web link and an
 * about item. signIn and about are created once at class load, and every menu buildMenu returns
 * shares those instances.
 */
package com.cylavel.mfm.menu;

import com.cylavel.common.android.ResourceUtils;
import com.cylavel.ofxclmobile.R;

public class MenuNodeFactory {

    /**
     * The same string serves as both label and sub label.
     */
    public static final MenuNode signIn = createNode(MenuNodeType.LOGIN, R.string.menuSignIn, R.string.menuSignIn);
    public static final MenuNode about = createNode(MenuNodeType.ABOUT, R.string.menuAbout, 0);

    private MenuNodeFactory() {
    }

    private static MenuNode createNode(MenuNodeType type, int captionId, int subtitleId) {
        MenuNode.MenuNodeBuilder b = new MenuNode.MenuNodeBuilder<>()
            .setType(type)
            .setLabel(ResourceUtils.getString(captionId))
            .setScreenTitle(ResourceUtils.getString(captionId));
        // Only positive ids are looked up; about passes 0 and gets no sub label.
        if (subtitleId > 0)
            b.setSubLabel(ResourceUtils.getString(subtitleId));
        return b.build();
    }

    public static MenuGroupNode buildMenu(String institutionUrl) {
        MenuGroupNode.Builder b = new MenuGroupNode.Builder();
        // Sign-in sits alone in the first child group; the locations link uses institutionUrl as
        // its URL.
        b.addChild(new MenuGroupNode.Builder().addChild(signIn).buildGroup());
        b.addChild(new MenuGroupNode.Builder()
            .addChild(new WebMenuNode.WebMenuNodeBuilder()
                .setLabel(ResourceUtils.getString(R.string.menuLocations))
                .setScreenTitle(ResourceUtils.getString(R.string.menuLocations))
                .setSubLabel(ResourceUtils.getString(R.string.menuLocationsDesc))
                .setUrl(institutionUrl)
                .buildWebNode()
            )
            .addChild(about).buildGroup()
        );
        return b.buildGroup();
    }
}
