package com.cylavel.mfm.mvp.presentation.mapper;

// SKELETON
public class AuditEventMapper {
}
