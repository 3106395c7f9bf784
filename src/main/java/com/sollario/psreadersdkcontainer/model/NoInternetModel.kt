package com.sollario.psreadersdkcontainer.model

import com.sollario.readerui.component.model.NoItemsModel

/**
 * The row shown in an edition list when there is no connection.
 */
open class NoInternetModel : NoItemsModel()
