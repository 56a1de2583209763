package com.cylavel.mfm.ui.dropdown;

// SKELETON
public class DropdownAdapter {
}
