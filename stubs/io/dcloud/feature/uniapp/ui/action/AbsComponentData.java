// Stand-in for the uni-app runtime's component data type, which no registry serves.
package io.dcloud.feature.uniapp.ui.action;

public class AbsComponentData {
}
