// Stands in for the Flutter embedding's accessibility bridge (only handed to the platform-view owners).
package io.flutter.view;

public class AccessibilityBridge {
}
