package com.veltarex.sdk;

import com.sgcp.cthy.ProxiesTest;

/** A proxy in the SDK's default package, named in meta-data by its short name ".ShortProxy". */
public class ShortProxy extends ProxiesTest.AppProxy {
}
