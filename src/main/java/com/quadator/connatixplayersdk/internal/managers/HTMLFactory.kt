/*
 * Assembles the HTML page that hosts the player. formHTMLTag produces single tags, including the
 * loader and render scripts, and getHTMLCode wraps an HTMLStruct's header, body and script into a
 * full document. The render callback assigns window.player, which the jsapi strings target. It
 * also connects player and IMA ad events to window.androidSDKInterface.
 */
package com.quadator.connatixplayersdk.internal.managers

import com.quadator.connatixplayersdk.external.EventType
import com.quadator.connatixplayersdk.external.PlayerType
import com.quadator.connatixplayersdk.internal.imasdk.models.IMAPlayerAdEventType
import com.quadator.connatixplayersdk.internal.models.HTMLStruct
import com.quadator.connatixplayersdk.internal.models.Mode

internal object HTMLFactory {

  // Forwards every IMA ad event of the external ad service to the Android interface
  private  fun makeExternalServiceListenerScript(): String {
    var builder = ""
    IMAPlayerAdEventType.values().forEach {
      builder+="window.player._internals.externalAdService.on('${it.value}', (data) => { window.androidSDKInterface.getIMAPlayerEvent('${it.value}', JSON.stringify(data));});"
    }
    return builder
  }

  /**
   * src is read only for genericScriptTag, where an empty src gives an inline script. playerType
   * is read only by the player and render script tags.
   */
  internal fun formHTMLTag(type: TagType, src: String, content: String, playerType: PlayerType): String {
    return when (type) {
      TagType.titleTag         -> "<title>$content</title>"
      TagType.h1Tag            -> "<h1>$content</h1>"
      TagType.pTag             -> "<p>$content</p>"
      TagType.divTag           -> "<div>$content</div>"
      TagType.genericScriptTag -> if (src.isEmpty()) {
        "<script>$content</script>"
      } else {
        "<script src=\"$src\">$content</script>"
      }
      // Creates window.<prefix> with an empty cmd array before the library at URL content is
      // loaded, so the render tag can push onto it.
      TagType.playerScriptTag  -> "<script>window.${playerType.prefix}={},window.${playerType.prefix}.cmd=[]; document.body.style.margin = 0;</script>" +
        "<script type=\"text/javascript\" src=\"$content\"></script>"
      TagType.renderScriptTag  -> {
        val customListenerScript = if (playerType ==PlayerType.ELEMENTS) {
          "window.player.on('videoStarted', function(data) {window.androidSDKInterface.getPlayerEvent('${EventType.VIDEO_STARTED.value}', JSON.stringify(data));});"
        } else if (playerType ==PlayerType.PLAYSPACE) {
          "window.player.on('contentStart', function(data) {window.androidSDKInterface.getPlayerEvent('${EventType.VIDEO_STARTED.value}', JSON.stringify(data));});"
        } else {
          ""
        }

        // On error the callback returns before playerIsRendered, so the Android side is not told.
        // Otherwise window.player is set first, because the listeners added after it refer to it.
        val anonymusFunction = "function(error, api){if(error){return;} window.player = api; $customListenerScript" +
          "window.androidSDKInterface.playerIsRendered('playerRendered'); ${makeExternalServiceListenerScript()}}"

        "<script id=\"ConnatixAndroidSDK\">${playerType.prefix}.cmd.push(function(){${playerType.prefix}($content).render('ConnatixAndroidSDK', $anonymusFunction);});</script>"
      }
    }
  }

  internal fun getHTMLCode(html: HTMLStruct): String {
    return when (html.mode) {
      // The two modes differ only in where html.script goes: at the end of head, or after the body
      // content.
      Mode.scriptInHeader -> {
        println("header")
        "<!DOCTYPE html><html>" +
                "<head>${html.headerContent}${html.script}" +
                "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1, maximum-scale=1, minimum-scale=1, user-scalable=no\"></head>" +
                "<body>${html.bodyContent}</body>" +
                "</html>"
      }
      Mode.scriptInBody -> {
        println("body")
        "<!DOCTYPE html><html>" +
                "<head>${html.headerContent}" +
                "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1, maximum-scale=1, minimum-scale=1, user-scalable=no\"></head>" +
                "<body>${html.bodyContent}${html.script}</body>" +
                "</html>"
      }
    }
  }

}
