// Plain default UI for player-ui.html: a top bar with the source title and a bottom bar with play/pause,
// time, a seek bar (a time-shift bar for live), mute and fullscreen. It follows the player events the
// page fires and reads the state it shows from the "Android" interface; its buttons call that interface.
(function () {
  var head = add(document.body, 'div', 'ui-head');
  var bottom = add(document.body, 'div', 'ui-bottom');
  var buttons = [];
  var dragging = false;

  function add(parent, tag, className) {
    var element = document.createElement(tag);
    element.className = className;
    parent.appendChild(element);
    return element;
  }

  // A two-state button: its words and colour follow Android[isOn](); a click calls Android[ifOn] or Android[ifOff].
  function toggle(className, isOn, ifOn, ifOff, onText, offText) {
    var button = add(bottom, 'button', className);
    button.onclick = function () { Android[Android[isOn]() ? ifOn : ifOff](); };
    buttons.push(function () {
      var on = Android[isOn]();
      button.textContent = on ? onText : offText;
      button.classList.toggle('on', on);
    });
  }

  function clock(seconds) {
    var s = Math.floor(Math.abs(seconds));
    return (seconds < 0 ? '-' : '') + Math.floor(s / 60) + ':' + ('0' + s % 60).slice(-2);
  }

  toggle('ui-play', 'isPlaying', 'pause', 'play', 'Pause', 'Play');
  var time = add(bottom, 'span', 'ui-time');
  var bar = add(bottom, 'input', 'ui-seek');
  bar.type = 'range';
  bar.step = 'any';
  bar.onpointerdown = function () { dragging = true; };
  bar.onpointerup = bar.onpointercancel = function () { dragging = false; };
  bar.onchange = function () {
    if (Android.isLive()) { Android.timeShift(+bar.value); } else { Android.seek(+bar.value); }
  };
  toggle('ui-mute', 'isMuted', 'unmute', 'mute', 'Unmute', 'Mute');
  toggle('ui-fullscreen', 'isFullscreen', 'exitFullscreen', 'enterFullscreen', 'Exit fullscreen', 'Fullscreen');

  // Live: the bar runs from getMaxTimeShift() (negative) to 0, the live edge; otherwise from 0 to the duration.
  function update() {
    var live = Android.isLive();
    var position = live ? Android.getTimeShift() : Android.getCurrentTime();
    var duration = Math.max(Android.getDuration(), 0) || 0;
    bar.min = live ? Android.getMaxTimeShift() : 0;
    bar.max = live ? 0 : duration;
    if (!dragging) { bar.value = position; }
    time.textContent = live ? (position < 0 ? clock(position) : 'Live') : clock(position) + ' / ' + clock(duration);
    buttons.forEach(function (show) { show(); });
  }

  // The bar is hidden while there is no title, so the page reports its sizes again.
  function showTitle() {
    var source = JSON.parse(Android.getConfig()).source;
    head.textContent = (source && source.title) || '';
    requestUiSizes();
  }

  ['onReady', 'onPlay', 'onPlaying', 'onPaused', 'onTimeChanged', 'onSeeked', 'onTimeShifted', 'onMuted',
    'onUnmuted', 'onFullscreenEnter', 'onFullscreenExit', 'onPlaybackFinished', 'onSourceLoaded',
    'onSourceUnloaded'].forEach(function (name) { window.addEventListener(name, update); });
  ['onSourceLoaded', 'onSourceUnloaded'].forEach(function (name) { window.addEventListener(name, showTitle); });
  update();
  showTitle();
})();
