package com.example.p1;

/** A source that a generator would write; builder:addSources adds its folder to the build. */
public class Generated {
}
