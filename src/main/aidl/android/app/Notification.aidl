/* The framework parcelable that IUctService passes, declared for aidl. */
package android.app;

parcelable Notification;
