/*
 * Reads a menu from a configuration tree, walking each level through firstChild and nextSibling
 * links and adding one node per recognized child to a MenuGroupNode builder. The child's name
 * decides its kind. GROUP recurses into its own children, and WEB becomes a WebMenuNode when it
 * has a URL or an alternate URL. Any other MenuNodeType name becomes a plain MenuNode, and
 * anything else is logged and skipped. The builder is returned unbuilt.
 */
package com.cylavel.mfm.menu;

import com.cylavel.common.lang.LangUtils;
import com.cylavel.common.lang.Logger2;
import com.cylavel.mfm.ConfigNode;
import com.cylavel.mfm.iws.IwsFieldReader;
import org.apache.commons.lang3.StringUtils;

/**
 * This class is responsible for reading and parsing the mobile menu from a config node.
 *
 */
public class MenuParser {
  private static final Logger2 log = Logger2.LogFactory.getLogger();

  private MenuParser() {

  }

  /**
   * reads config tree and builds a menu group builder from it.
   * @param menuGroupNode config node whose children are the menu items.
   */
  public static MenuGroupNode.Builder buildMenu(ConfigNode menuGroupNode) {
    MenuGroupNode.Builder builder = new MenuGroupNode.Builder();
    // Starts at the first child, so the given node serves only as a container.
    populateMenu(menuGroupNode.firstChild, builder);
    return builder;
  }

  /**
   * Takes the first node of a sibling chain, not its parent.
   */
  private static void populateMenu(ConfigNode menuGroupNode, MenuGroupNode.Builder builder) {
    ConfigNode childNode = menuGroupNode;
    while (childNode != null) {
      final String nodeType = childNode.name;

      // Display texts default to empty strings, while the popup, eligibility and auth fields
      // default to null when absent.
      String label = IwsFieldReader.getString(childNode, "MENUTEXT", "");
      String screenTitle = IwsFieldReader.getString(childNode, "SCREENTITLE", "");
      String subLabel = IwsFieldReader.getString(childNode, "SUBLABEL", "");
      // Normalizes the icon name for MenuBuilder's alias table: " main-bp.png" is stripped of
      // surrounding whitespace, hyphens become underscores, and everything from the first dot on
      // is dropped, giving "main_bp". A missing icon stays null.
      String icon = StringUtils.substringBefore(StringUtils.replace(StringUtils.strip(IwsFieldReader.getString(childNode, "ICON", null)), "-", "_"), ".");
      String confirmationTitle = IwsFieldReader.getString(childNode, "CONFIRMATION_TITLE", null);
      String confirmationMessage = IwsFieldReader.getString(childNode, "CONFIRMATION_MESSAGE", null);
      String eligibilityUrl = IwsFieldReader.getString(childNode, "ELIGIBILITY_URL", null);
      String authUrl = IwsFieldReader.getString(childNode, "AUTH_URL", null);

      final MenuNodeType menuNodeType = LangUtils.enumValueOrNull(MenuNodeType.class, nodeType);
      // Without an ELIGIBILITY_CHECK value, the flag is true only for CREDIT_SCORE entries.
      Boolean eligibilityCheck = IwsFieldReader.getBoolean(childNode, "ELIGIBILITY_CHECK", MenuNodeType.CREDIT_SCORE == menuNodeType);

      // GROUP and WEB names are compared ignoring case and are tested before the general enum
      // branch.
      if (MenuNodeType.GROUP.name().equalsIgnoreCase(nodeType)) {
        String expandType = IwsFieldReader.getString(childNode, "EXPAND_TYPE", MenuGroupNode.ExpandType.NONE.name());
        // An expand type that names no ExpandType constant falls back to NONE.
        MenuGroupNode.ExpandType parsedExpandType = LangUtils.enumValueOrNull(MenuGroupNode.ExpandType.class, StringUtils.upperCase(expandType));
        MenuGroupNode.Builder groupBuilder =
            new MenuGroupNode.Builder()
            .setIcon(icon)
            .setLabel(label)
            .setScreenTitle(screenTitle)
            .setSubLabel(subLabel)
            .setConfirmationTitle(confirmationTitle)
            .setConfirmationMessage(confirmationMessage)
            .setEligibilityUrl(eligibilityUrl)
            .setAuthUrl(authUrl)
            .setEligibilityCheck(eligibilityCheck)
            .setExpandType(parsedExpandType != null ? parsedExpandType : MenuGroupNode.ExpandType.NONE);

        // Children are parsed into the group builder before it is built and added, so the group
        // arrives complete.
        populateMenu(childNode.firstChild, groupBuilder);

        builder.addChild(groupBuilder.buildGroup());
      } else if (MenuNodeType.WEB.name().equalsIgnoreCase(nodeType)) {
        final String url = readTrimmedAttribute(childNode, "URL");
        final String altUrl = readTrimmedAttribute(childNode, "ALTURL");

        // An entry with neither URL is dropped after logging.
        if (url == null && altUrl == null) {
          log.e("URLs are empty");
        } else {
          String openIn = IwsFieldReader.getString(childNode, "OPENIN", null);
          // An OPENIN attribute that is left out stays null; if it is given, only "browser" in any
          // case counts as true.
          final Boolean openInBrowser = openIn != null ? "browser".equalsIgnoreCase(openIn) : null;
          final Boolean inheritPageTitle = IwsFieldReader.getBoolean(childNode, "INHERIT_PAGE_TITLE", null);

          builder.addChild(
              new WebMenuNode.WebMenuNodeBuilder()
                  .setIcon(icon)
                  .setLabel(label)
                  .setScreenTitle(screenTitle)
                  .setSubLabel(subLabel)
                  .setConfirmationTitle(confirmationTitle)
                  .setConfirmationMessage(confirmationMessage)
                  .setEligibilityUrl(eligibilityUrl)
                  .setAuthUrl(authUrl)
                  .setUrl(url)
                  .setAltUrl(altUrl)
                  .setOpenInBrowser(openInBrowser)
                  .setInheritPageTitle(inheritPageTitle)
                  .setEligibilityCheck(eligibilityCheck)
                  .buildWebNode());
        }
      } else if (menuNodeType != null) {
        MenuNode menuNode = new MenuNode(menuNodeType, icon, label, screenTitle, subLabel, confirmationTitle, confirmationMessage, eligibilityUrl, authUrl, eligibilityCheck);
        builder.addChild(menuNode);
      } else {
        log.e("Unknown menu item " + nodeType + " - skipped");
      }

      childNode = childNode.nextSibling;
    }

  }

  private static String readTrimmedAttribute(ConfigNode node, CharSequence attribute) {
    return StringUtils.trimToNull(IwsFieldReader.getString(node, attribute, null));
  }
}
