package com.sollevex.restore.aidl;

parcelable RestoreFile;
