// Stand-in for the Weex engine (com.taobao.weex), which can't run here: makes the module registered under a name.
package com.taobao.weex.bridge;

import com.taobao.weex.common.WXModule;

public class ModuleFactory {
    private final Class<? extends WXModule> moduleClass;

    public ModuleFactory(Class<? extends WXModule> moduleClass) {
        this.moduleClass = moduleClass;
    }

    public Class<? extends WXModule> getModuleClass() {
        return moduleClass;
    }

    public WXModule buildInstance() throws Exception {
        return moduleClass.newInstance();
    }
}
