/*
 * Extends MenuNode with a primary and an alternate URL plus two optional display flags, and fixes
 * the type to WEB. Instances come only from WebMenuNodeBuilder, since the constructor is private.
 */
package com.cylavel.mfm.menu;

public class WebMenuNode extends MenuNode {

  public final String url;
  public final String altUrl;
  /**
   * Both flags stay null when not configured; MenuBuilder reads null as false.
   */
  public final Boolean openInBrowser;
  public final Boolean inheritPageTitle;

  public static class WebMenuNodeBuilder extends  MenuNode.MenuNodeBuilder<WebMenuNodeBuilder> {
    /**
     * When MenuParser fills the URLs, they arrive trimmed, with blank values turned to null.
     */
    String url, altUrl;
    Boolean openInBrowser, inheritPageTitle;

    /**
     * Overridden so code that calls the inherited build still gets a WebMenuNode.
     */
    @Override
    public MenuNode build() {
      return buildWebNode();
    }

    public WebMenuNode buildWebNode() {
      return new WebMenuNode(icon, label, screenTitle, subLabel, confirmationTitle, confirmationMessage, eligibilityUrl, authUrl, url, altUrl, openInBrowser, inheritPageTitle, eligibilityCheck);
    }

    public WebMenuNodeBuilder setUrl(String url) {
      this.url = url;
      return this;
    }
    public WebMenuNodeBuilder setAltUrl(String altUrl) {
      this.altUrl = altUrl;
      return this;
    }
    public WebMenuNodeBuilder setOpenInBrowser(Boolean openInBrowser) {
      this.openInBrowser = openInBrowser;
      return this;
    }
    public WebMenuNodeBuilder setInheritPageTitle(Boolean inheritPageTitle) {
      this.inheritPageTitle = inheritPageTitle;
      return this;
    }
  }

  private WebMenuNode(String icon, String label, String screenTitle, String subLabel,
                      String confirmationTitle, String confirmationMessage,
                      String eligibilityUrl, String authUrl, String url, String altUrl, Boolean openInBrowser, Boolean inheritPageTitle,
                      boolean eligibilityCheck) {
    // The type is always WEB; any type given through setType on the builder is ignored.
    super(MenuNodeType.WEB, icon, label, screenTitle, subLabel, confirmationTitle, confirmationMessage, eligibilityUrl, authUrl, eligibilityCheck);
    this.url = url;
    this.altUrl = altUrl;
    this.openInBrowser = openInBrowser;
    this.inheritPageTitle = inheritPageTitle;
  }


}
