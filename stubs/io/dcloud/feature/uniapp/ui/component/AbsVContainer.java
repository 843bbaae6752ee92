// Stand-in for the uni-app runtime's parent container type, which no registry serves.
package io.dcloud.feature.uniapp.ui.component;

public class AbsVContainer {
}
