package com.prilavex.beans;

/**
 * A cell of the sport project grid on the home page. The home page only declares a list of them.
 */
public class ProjectGridBean {
}
