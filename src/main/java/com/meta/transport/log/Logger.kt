/*
 * Exposes one shared instance of the transport manager status logger.
 */
package com.meta.transport.log

import com.lorletix.os.statsdstructuredlogger.events.transportmanagerstatus.TransportManagerStatusLogger

object Logger : TransportManagerStatusLogger()
