package com.nx.isuzu.launcher
