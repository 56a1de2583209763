/*
 * Holds one parsed menu entry in final fields: its type, display texts, confirmation popup text,
 * eligibility and auth URLs, and an eligibility-check flag. MenuParser creates plain entries
 * through the constructor and creates groups and web entries through builder subclasses.
 * MenuBuilder reads the fields to make menu items.
 */
package com.cylavel.mfm.menu;

public class MenuNode {

  public final MenuNodeType type;
  public final String icon;
  public final String label;
  public final String screenTitle;

  public final String subLabel;
  public final String confirmationTitle;
  public final String confirmationMessage;
  public final String eligibilityUrl;
  public final String authUrl;
  /**
   * MenuParser sets this to true by default only for CREDIT_SCORE entries.
   */
  public final boolean eligibilityCheck;

  /**
   * Protected so subclasses such as WebMenuNode can pass their own fixed type; MenuParser, in the
   * same package, calls it directly.
   */
  protected MenuNode(MenuNodeType type, String icon, String label, String screenTitle, String subLabel,
                  String confirmationTitle, String confirmationMessage, String eligibilityUrl, String authUrl, boolean eligibilityCheck) {
    this.type = type;
    this.icon = icon;
    this.label = label;
    this.screenTitle = screenTitle;
    this.subLabel = subLabel;
    this.confirmationTitle = confirmationTitle;
    this.confirmationMessage = confirmationMessage;
    this.eligibilityUrl = eligibilityUrl;
    this.authUrl = authUrl;
    this.eligibilityCheck = eligibilityCheck;
  }

  /**
   * The self-referencing type parameter lets the shared setters return the subclass builder, so
   * WebMenuNodeBuilder can chain setIcon(...).setUrl(...). The unchecked (T) casts hold only when
   * T is the builder's own class.
   */
  public static class MenuNodeBuilder<T extends MenuNodeBuilder<T>> {
    MenuNodeType type;
    String icon;
    String label;
    String screenTitle;

    String subLabel;
    String confirmationTitle;
    String confirmationMessage;
    String eligibilityUrl;
    String authUrl;

    /**
     * Fields left unset stay null, or false for this flag.
     */
    boolean eligibilityCheck;

    /**
     * Always makes a plain MenuNode; subclasses override it to build their own type.
     */
    public MenuNode build() {
      return new MenuNode(type, icon, label, screenTitle, subLabel, confirmationTitle, confirmationMessage, eligibilityUrl, authUrl, eligibilityCheck);
    }

    public T setType(MenuNodeType type) {
      this.type = type;
      return (T) this;
    }

    public T setIcon(String icon) {
      this.icon = icon;
      return (T) this;
    }

    public T setLabel(String label) {
      this.label = label;
      return (T) this;
    }

    public T setScreenTitle(String screenTitle) {
      this.screenTitle = screenTitle;
      return (T) this;
    }

    public T setSubLabel(String subLabel) {
      this.subLabel = subLabel;
      return (T) this;
    }

    public T setConfirmationTitle(String confirmationTitle) {
      this.confirmationTitle = confirmationTitle;
      return (T) this;
    }

    public T setConfirmationMessage(String confirmationMessage) {
      this.confirmationMessage = confirmationMessage;
      return (T) this;
    }

    public T setEligibilityUrl(String eligibilityUrl) {
      this.eligibilityUrl = eligibilityUrl;
      return (T) this;
    }

    public T setAuthUrl(String authUrl) {
      this.authUrl = authUrl;
      return (T) this;
    }

    public T setEligibilityCheck(boolean eligibilityCheck) {
      this.eligibilityCheck = eligibilityCheck;
      return (T) this;
    }
  }
}
